package com.dortavik.common.repository.mongo;

import com.dortavik.common.model.VehicleAuditData;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

/** Stand-in for the maker's shared library (not available here); see README. */
public interface VehicleAuditDataMongoRepository extends MongoRepository<VehicleAuditData, String> {

  List<VehicleAuditData> findByVehicleNumberAndDateBetweenOrderByDateAsc(
      String vehicleNumber, DateTime startDate, DateTime endDate);

  VehicleAuditData findTopByVehicleNumberAndDateBetweenAndFuelValueNotNullOrderByDateAsc(
      String vehicleNumber, DateTime startDate, DateTime endDate);

  VehicleAuditData findTopByVehicleNumberAndDateBetweenAndFuelValueNotNullOrderByDateDesc(
      String vehicleNumber, DateTime startDate, DateTime endDate);
}
