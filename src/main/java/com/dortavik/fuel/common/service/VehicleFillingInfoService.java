/*
 * Declares the filling-event contract. It covers generating filling records over a Joda DateTime
 * window, for all vehicles or for one Vehicle, and reading them by vehicle and window, by window,
 * by filter object, by id or by a list of vehicle numbers. It also covers create, update, save and
 * delete, efficiency aggregation, adherence checks and matching approvals and invoices against
 * events. The all-vehicle generation returns nothing, while the per-vehicle overload returns the
 * records, so only that form lets a caller inspect results directly.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.model.FillingApproval;
import com.dortavik.fuel.common.model.FillingInvoice;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedFillingEfficiencyInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.model.pojo.VehicleFillingInfoFilterParam;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface VehicleFillingInfoService {

  /**
   * Returns nothing, so a caller that needs the generated records must use the Vehicle overload
   * below.
   */
  void generateVehicleFillingInfos(DateTime startDateTime,
      DateTime endDateTime);

  void regenerateVehicleFillingInfoEvent(Vehicle vehicle, DateTime startTime,
                                         DateTime endTime);

  List<VehicleFillingInfo> generateVehicleFillingInfos(Vehicle vehicle,
      DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> getVehicleFillingInfos(String vehicleNumber,
      DateTime startDateTime, DateTime endDateTime, boolean onlyDefaultEvent);

  /**
   * Adds a DetectionType argument to the same vehicle, window and default-event flag taken by the
   * overload above.
   */
  List<VehicleFillingInfo> getVehicleFillingInfos(String vehicleNumber,
                                                  DateTime startDateTime, DateTime endDateTime,
                                                  boolean onlyDefaultEvent, DetectionType detectionType);

  List<VehicleFillingInfo> getVehicleFillingInfos(DateTime startDateTime, DateTime endDateTime);

  List<VehicleFillingInfo> getVehicleFillingInfos(VehicleFillingInfoFilterParam filterParam);

  List<VehicleFillingInfo> getVehicleFillingInfos(List<String> vehicleNumbers);

  VehicleFillingInfo getVehicleFillingInfo(String vehicleFillingInfoId);

  VehicleFillingInfo getVehicleFillingInfo(String vehicleNumber, DateTime startDateTime);

  /**
   * Same as the overload above plus a DetectionType, so one vehicle and start time can be asked
   * about per detection type.
   */
  VehicleFillingInfo getVehicleFillingInfo(String vehicleNumber, DateTime startDateTime, DetectionType detectionType);

  VehicleFillingInfo createVehicleFillingInfo(VehicleFillingInfo vehicleFillingInfo);

  /**
   * Declared to throw Throwable, while updateVehicleFillingInfo below takes the same arguments
   * without it.
   */
  VehicleFillingInfo deltaUpdateVehicleFillingInfo(
      String vehicleFillingInfoId, VehicleFillingInfo vehicleFillingInfo) throws Throwable;

  VehicleFillingInfo updateVehicleFillingInfo(
      String vehicleFillingInfoId, VehicleFillingInfo vehicleFillingInfo);

  boolean save(VehicleFillingInfo fuelFillingInfo);

  /**
   * Returns one boolean for the whole collection, so per-record success is not reported.
   */
  boolean save(Collection<VehicleFillingInfo> fuelFillingInfo);

  void deleteVehicleFillingInfos(DateTime startDateTime, DateTime endDateTime);

  /**
   * Narrows the window delete above to a single vehicle number.
   */
  void deleteVehicleFillingInfos(String vehicleNumber, DateTime startDateTime,
      DateTime endDateTime);

  void deleteVehicleFillingInfo(String vehicleFillingInfoId);

  List<AggregatedFillingEfficiencyInfo> generateAggregatedFillingEfficiencyInfo(
      DateTime startDateTime, DateTime endDateTime);

  void checkAdherence(DateTime startDateTime, DateTime endDateTime);

  /**
   * Takes no arguments, while the overload further down takes one Vehicle; both return lists.
   */
  List<VehicleFillingInfo> generateRealTimeVehicleFillingInfos();

  void publishFuelFillingEvent(String tripNumber);

  List<VehicleFillingInfo> generateRealTimeVehicleFillingInfos(Vehicle vehicle);

  List<FillingApproval> matchFillingApprovalsAgainstEvents(List<FillingApproval> approvals);

  List<FillingInvoice> matchFillingInvoicesAgainstEvents(List<FillingInvoice> invoices);

  /**
   * Takes only a start time and no end, unlike the other window-based methods here.
   */
  List<VehicleFillingInfo> matchEventsAgainstApprovalsAndInvoices(DateTime startDateTime);
}
