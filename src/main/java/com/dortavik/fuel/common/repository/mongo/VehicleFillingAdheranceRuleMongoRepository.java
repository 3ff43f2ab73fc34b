/*
 * MongoRepository for VehicleFillingAdherenceRule documents with String ids, exposing only the
 * inherited CRUD, paging and sorting operations.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.VehicleFillingAdherenceRule;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleFillingAdheranceRuleMongoRepository extends MongoRepository<VehicleFillingAdherenceRule, String> {

}
