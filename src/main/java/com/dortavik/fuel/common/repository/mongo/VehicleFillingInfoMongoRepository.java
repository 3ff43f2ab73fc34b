/*
 * Spring Data MongoDB repository for VehicleFillingInfo records, each spanning startDateTime to
 * endDateTime for one vehicle and carrying a DetectionType. The finders differ in how a record
 * must relate to the query window: overlap it, lie wholly inside it, cover it, or only start
 * inside it. Choosing the wrong variant silently drops or adds records near the window edges.
 * Parameters bind to the conditions in the method name by position, not by parameter name.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleFillingInfoMongoRepository extends MongoRepository<VehicleFillingInfo, String> {

  /**
   * Overlap test: record end >= startDate and record start <= endDate. A 10:00–10:30 filling
   * matches a 10:15–11:00 window here, because 10:30 >= 10:15 and 10:00 <= 11:00. It fails the
   * containment finders below, because it starts before 10:15.
   */
  List<VehicleFillingInfo> findByVehicleNumberAndEndDateTimeGreaterThanEqualAndStartDateTimeLessThanEqual(
          String vehicleNumber, DateTime startDate, DateTime endDate);

  /**
   * Containment: the whole record must lie inside the window; the next two variants add ascending
   * start order and a DetectionType filter.
   */
  List<VehicleFillingInfo> findByVehicleNumberAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(
      String vehicleNumber, DateTime startDate, DateTime endDate);

  List<VehicleFillingInfo> findByVehicleNumberAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqualOrderByStartDateTimeAsc(
      String vehicleNumber, DateTime startDate, DateTime endDate);

  List<VehicleFillingInfo> findByVehicleNumberAndDetectionTypeAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqualOrderByStartDateTimeAsc(
      String vehicleNumber, DetectionType detectionType, DateTime startDate, DateTime endDate);

  /**
   * Inverse of containment: the record must start at or before startDate and end at or after
   * endDate, so it covers the whole window; null when no record does.
   */
  VehicleFillingInfo findByVehicleNumberAndStartDateTimeLessThanEqualAndEndDateTimeGreaterThanEqual(String vehicleNumber,
                                                                                                    DateTime startDate, DateTime endDate);

  VehicleFillingInfo findByVehicleNumberAndDetectionTypeAndStartDateTimeLessThanEqualAndEndDateTimeGreaterThanEqual
          (String vehicleNumber, DetectionType detectionType, DateTime startDate, DateTime endDate);

  List<VehicleFillingInfo> findByStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(DateTime startDate, DateTime endDate);

  /**
   * Only the start time is tested, so a record that starts inside the window matches even if it
   * ends after the window.
   */
  List<VehicleFillingInfo> findByVehicleNumberAndStartDateTimeBetween(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> findByVehicleNumberAndDetectionTypeAndStartDateTimeBetween(String vehicleNumber, DetectionType detectionType, DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> findByStartDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> findByDetectionTypeAndStartDateTimeBetween(DetectionType detectionType, DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> findByVehicleNumber(String vehicleNumber);

  /**
   * Removes every record whose start falls in the window and returns the removed documents.
   */
  List<VehicleFillingInfo> deleteByStartDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> deleteByVehicleNumberAndDetectionTypeAndStartDateTimeBetween(String vehicleNumber, DetectionType detectionType, DateTime startDateTime, DateTime endDateTime);

  /**
   * No ordering is given, so with several matches the record returned is not fixed; null when none
   * match.
   */
  VehicleFillingInfo findTopByVehicleNumberAndDetectionTypeAndStartDateTimeBetween(String vehicleNumber, DetectionType detectionType, DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> findByVehicleNumberAndDetectionTypeAndFuelPumpCodeAndStartDateTimeBetween
          (String vehicleNumber, DetectionType detectionType,String fuelPumpCode, DateTime startDate, DateTime endDate);

}
