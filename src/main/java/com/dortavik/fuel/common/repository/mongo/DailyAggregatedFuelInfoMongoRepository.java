/*
 * Gives create, read, update and delete access to stored aggregate records by their String id,
 * with no custom queries.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.DailyAggregatedFuelInfo;

import org.springframework.data.repository.CrudRepository;

public interface DailyAggregatedFuelInfoMongoRepository extends
    CrudRepository<DailyAggregatedFuelInfo, String> {

}
