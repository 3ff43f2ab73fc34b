/*
 * Spring Data CRUD repository for AggregatedFuelInfo keyed by its String id, with no custom
 * queries.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.AggregatedFuelInfo;

import org.springframework.data.repository.CrudRepository;

public interface AggregatedFuelInfoMongoRepository extends CrudRepository<AggregatedFuelInfo, String> {
}
