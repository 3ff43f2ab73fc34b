/*
 * Declares the vehicle operations: lookups of vehicle records or vehicle numbers by exact number,
 * by type, by a query string or as a full listing, a maintenance-block check, and save, history
 * and audit-based computation of vehicle data.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;
import com.dortavik.fuel.common.model.pojo.Vehicle;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface VehicleService {

  List<Vehicle> getAllActiveVehicles();

  List<String> getAllVehicles();

  Vehicle getVehicleDetail(String vehicleNumber);

  List<Vehicle> findByVehicleNumberInAndIsActiveIsTrue(
      Collection<String> vehicleNumber);

  String getVehicleNumberByVehicleType(String vehicleType);

  List<String> getVehicleNumberByVehicleTypes(List<String> vehicleTypeList);

  /**
   * count limits the query-string match; how an empty qstr is handled is left to the
   * implementation.
   */
  List<String> getVehiclesLike(String qstr, int count);

  /**
   * Boolean rather than boolean, so an implementation can return null when the state cannot be
   * determined.
   */
  Boolean isVehicleBlockedForMaintainance(String vehicleNumber);

  List<Vehicle> getVehiclesWithVehicleNumberLike(String qstr, Integer size);

  List<Vehicle> saveVehicleDetail(List<Vehicle> updatedVehicles);

  VehicleData getComputedVehicleData(VehicleData previousVehicleData,
                                     VehicleAuditData currentVehicleAuditData);

  List<VehicleData> getHistoryData(String vehicleNumber);

  /**
   * Overload of the history lookup bounded by a Joda DateTime window.
   */
  List<VehicleData> getHistoryData(String vehicleNumber, DateTime fromDate, DateTime endDate);
}
