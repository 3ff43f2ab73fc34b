/*
 * Spring Data MongoDB repository for VehiclePilferageInfo records, read by vehicle or by time
 * window and deleted by time window.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.VehiclePilferageInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehiclePilferageInfoMongoRepository extends MongoRepository<VehiclePilferageInfo, String> {

  /**
   * Tests only startDateTime, whereas the containment finders below also require endDateTime to
   * fall inside the window.
   */
  List<VehiclePilferageInfo> findByStartDateTimeBetween(DateTime startDate, DateTime endTime);

  List<VehiclePilferageInfo> findByVehicleNumberAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(
      String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

  List<VehiclePilferageInfo> findByStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(DateTime startDateTime,
                                                                                       DateTime endDateTime);

  List<VehiclePilferageInfo> findByVehicleNumber(String vehicleNumber);

  /**
   * Removes all records starting in the window and returns the removed documents;
   * findByStartDateTimeBetween reads the same set.
   */
  List<VehiclePilferageInfo> deleteByStartDateTimeBetween(DateTime startDate, DateTime endTime);

}
