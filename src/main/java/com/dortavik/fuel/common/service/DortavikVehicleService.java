/*
 * Declares vehicle lookups by vehicle number or vehicle type, partial-match searches capped by a
 * caller-given limit, and history reads returning VehicleData lists, one of which takes a Joda
 * DateTime window.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;
import com.dortavik.fuel.common.model.pojo.Vehicle;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface DortavikVehicleService {

  List<Vehicle> getAllActiveVehicles();

  List<String> getAllVehicles();

  Vehicle getVehicleDetail(String originalVehicleNumber);

  List<Vehicle> findByVehicleNumberInAndIsActiveIsTrue(Collection<String> vehicleNumber);

  String getVehicleNumberByVehicleType(String vehicleType);

  /**
   * Takes a list of types and returns a list of numbers, while the single-type form above returns
   * one String.
   */
  List<String> getVehicleNumberByVehicleTypes(List<String> vehicleType);

  /**
   * The limit is a primitive int here, while the similar search below takes a boxed Integer that a
   * caller may pass as null.
   */
  List<String> getVehiclesLike(String qstr, int limit);

  List<Vehicle> getVehiclesWithVehicleNumberLike(String vehicleNumber, Integer limit);

  VehicleData getComputedVehicleData(VehicleData vd, VehicleAuditData vehicleAuditData);

  List<VehicleData> getHistoryData(String vehicle);

  List<VehicleData> getHistoryData(String vehicle, DateTime startTime, DateTime endTime);
}
