package com.dortavik.common.repository.mongo;

import com.dortavik.common.model.VehiclePlanning;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

/** Stand-in for the maker's shared library (not available here); see README. */
public interface VehiclePlanningMongoRepository extends MongoRepository<VehiclePlanning, String> {

  List<VehiclePlanning> findByVehicleNumberOrderByStartDateTimeAsc(String vehicleNumber);
}
