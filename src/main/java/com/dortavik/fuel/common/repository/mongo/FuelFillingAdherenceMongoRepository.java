package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.FuelFillingAdheranceRule;

import org.springframework.data.repository.CrudRepository;

/**
 * MongoDB repository to save rules for adherence of vehicle fueling
 */
public interface FuelFillingAdherenceMongoRepository extends CrudRepository<FuelFillingAdheranceRule, String> {
}
