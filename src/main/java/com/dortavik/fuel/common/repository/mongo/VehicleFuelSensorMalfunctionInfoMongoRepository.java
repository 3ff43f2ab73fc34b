/*
 * Spring Data MongoDB repository for VehicleFuelSensorMalfunctionInfo records, read either as a
 * vehicle's latest record or as all records in a time window.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.enums.FuelSensorMalfunctionActionType;
import com.dortavik.fuel.common.model.VehicleFuelSensorMalfunctionInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleFuelSensorMalfunctionInfoMongoRepository extends MongoRepository<VehicleFuelSensorMalfunctionInfo, String> {

  /**
   * Sorts the vehicle's records with the given action type by startDateTime descending and returns
   * the first, which is the most recently started; null if none.
   */
  VehicleFuelSensorMalfunctionInfo findTopByVehicleNumberAndFuelSensorMalfunctionActionTypeOrderByStartDateTimeDesc(String vehicleNumber,
      FuelSensorMalfunctionActionType fuelSensorMalfunctionActionType );

  VehicleFuelSensorMalfunctionInfo findTopByVehicleNumberOrderByStartDateTimeDesc(String vehicleNumber);
  /**
   * Filters on addedDateTime, a different field from the startDateTime used by the next finder.
   */
  List<VehicleFuelSensorMalfunctionInfo> findByAddedDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

  List<VehicleFuelSensorMalfunctionInfo> findByStartDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

}
