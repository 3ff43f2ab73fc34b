/*
 * Low fuel events are detected from the last hour of each active vehicle's readings and stored in
 * Mongo as records that remain active while fuel stays at or under a per-type limit.
 * generateVehicleLowFuelInfos drops unusable readings and compares the newest one with
 * getLowFuelLimit. It then opens a record through newVehicleLowFuelEvent, refreshes the open
 * record, or deactivates that record once fuel rises above the limit. Changed records are saved
 * together and returned, and the other methods are direct repository reads and writes.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.model.VehicleData;
import com.dortavik.fuel.common.model.VehicleLowFuelInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.repository.mongo.VehicleLowFuelInfoMongoRepository;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleLowFuelInfoService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.util.CollectionUtils;

@Service public class VehicleLowFuelInfoServiceImpl implements VehicleLowFuelInfoService {

  private static final Logger log = LoggerFactory
      .getLogger(VehicleLowFuelInfoServiceImpl.class);

  @Autowired private DortavikVehicleService dortavikVehicleService;

  @Autowired private VehicleLowFuelInfoMongoRepository vehicleLowFuelInfoMongoRepository;

  /**
   * These limits are compared directly with VehicleData fuel readings; vehicle types containing
   * REEFER get the higher one.
   */
  private static Double reeferLowFuelLimit = 400.0;
  private static Double normalLowFuelLimit = 200.0;

  /**
   * A null vehicle or vehicle type falls back to the normal limit. The match is a case-sensitive
   * substring test, so a type of "REEFER_40" gets 400 while "reefer" gets 200.
   */
  private Double getLowFuelLimit(Vehicle vehicle) {
    Double lowFuelLimit = normalLowFuelLimit;
    if (null != vehicle && null != vehicle.getVehicleType() && vehicle.getVehicleType()
        .contains("REEFER")) {
      lowFuelLimit = reeferLowFuelLimit;
    }
    return lowFuelLimit;
  }

  /**
   * Returns the records written in this run, or null when nothing changed.
   */
  @Override public List<VehicleLowFuelInfo> generateVehicleLowFuelInfos() {
    List<VehicleLowFuelInfo> vehicleLowFuelInfoList = new LinkedList<>();
    List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
    // One fixed window ending when the run starts is shared by every vehicle, so all vehicles are
    // judged on the same hour.
    DateTime endTime = DateTime.now();
    DateTime startTime = endTime.minusHours(1);
    for (Vehicle vehicle : vehicles) {
      List<VehicleData> vehicleDataList = dortavikVehicleService
          .getHistoryData(vehicle.getVehicleNumber(), startTime, endTime);
      VehicleLowFuelInfo existingVehicleLowFuelInfo =
          vehicleLowFuelInfoMongoRepository
              .findTopByVehicleNumberAndIsActiveOrderByEndDateTimeDesc(
                  vehicle.getVehicleNumber(), true);

      List<VehicleData> nullAndZeroFilteredVehicleDataList = new LinkedList<>();
      for (VehicleData vehicleData : vehicleDataList) {
        // Null and zero fuel values are treated as missing readings, so they can neither start nor
        // end a low-fuel run.
        if (null != vehicleData.getFuel() && 0.0 != vehicleData.getFuel()) {
          nullAndZeroFilteredVehicleDataList.add(vehicleData);
        }
      }
      // With no usable reading in the hour, the vehicle is skipped and any open record is left
      // unchanged.
      if (CollectionUtils.isEmpty(nullAndZeroFilteredVehicleDataList)) {
        continue;
      }
      Collections.sort(nullAndZeroFilteredVehicleDataList, new Comparator<VehicleData>() {
        // sort by timestamp, oldest first
        @Override
        public int compare(VehicleData o1, VehicleData o2) {
          return Long.compare(o1.getTimestamp().getMillis(), o2.getTimestamp().getMillis());
        }
      });
      int i = nullAndZeroFilteredVehicleDataList.size() - 1;
      VehicleData currentData = nullAndZeroFilteredVehicleDataList.get(i);
      Double lowFuelLimit = this.getLowFuelLimit(vehicle);
      // A reading exactly at the limit counts as low. For example, with a limit of 200 and sorted
      // fuel values 250, 190, 180, the walk stops at 250, and the 190 reading becomes the start of
      // the run.
      if (lowFuelLimit >= currentData.getFuel()) {
        i--;
        while (0 <= i && lowFuelLimit >=
            nullAndZeroFilteredVehicleDataList.get(i).getFuel()) {
          i--;
        }
        VehicleData lowFuelStartData = nullAndZeroFilteredVehicleDataList.get(i + 1);
        if (null == existingVehicleLowFuelInfo) {
          VehicleLowFuelInfo vehicleLowFuelInfo =
              this.newVehicleLowFuelEvent(vehicle, lowFuelStartData, currentData, vehicleDataList);
          vehicleLowFuelInfoList.add(vehicleLowFuelInfo);
        } else {
          // An open record keeps its original start and detected fuel; only the end time and
          // current fuel follow the newest reading.
          existingVehicleLowFuelInfo.setEndDateTime(currentData.getTimestamp());
          existingVehicleLowFuelInfo.setCurrentFuel(currentData.getFuel());
          vehicleLowFuelInfoList.add(existingVehicleLowFuelInfo);
        }
      } else if (null != existingVehicleLowFuelInfo) {
        // Fuel is back above the limit, so the open record is closed and stores the fuel value
        // that ended it.
        existingVehicleLowFuelInfo.setIsActive(false);
        existingVehicleLowFuelInfo.setCurrentFuel(currentData.getFuel());
        vehicleLowFuelInfoList.add(existingVehicleLowFuelInfo);
      }
    }
    if (!CollectionUtils.isEmpty(vehicleLowFuelInfoList)) {
      vehicleLowFuelInfoMongoRepository.save(vehicleLowFuelInfoList);
      return vehicleLowFuelInfoList;
    } else {
      return null;
    }
  }

  /**
   * detectedFuel is the fuel at the first low reading and currentFuel is the newest one. New
   * records start active with no action taken.
   */
  private VehicleLowFuelInfo newVehicleLowFuelEvent(Vehicle vehicle, VehicleData lowFuelStartPoint,
      VehicleData lowFuelEndPoint, List<VehicleData> vehicleDataList) {
    return VehicleLowFuelInfo.builder().id(String
        .format("%s:%d", vehicle.getVehicleNumber(), lowFuelStartPoint.getTimestamp().getMillis()))
        .vehicleNumber(vehicle.getVehicleNumber()).vehicleType(vehicle.getVehicleType())
        .startDateTime(lowFuelStartPoint.getTimestamp())
        .endDateTime(lowFuelEndPoint.getTimestamp())
        .addedDateTime(new DateTime(System.currentTimeMillis()))
        .detectedFuel(lowFuelStartPoint.getFuel()).currentFuel(lowFuelEndPoint.getFuel())
        .location(lowFuelStartPoint.getLocation())
        .locationDescription(lowFuelStartPoint.getLocationDescription())
        .isActive(true).actionTaken(false).build();
  }

  /**
   * This query filters on end time, unlike the idling service's start-time range query, so
   * still-open events whose end keeps moving forward appear in recent ranges.
   */
  @Override public List<VehicleLowFuelInfo> getVehicleLowFuelInfos(DateTime startDateTime,
      DateTime endDateTime) {
    return vehicleLowFuelInfoMongoRepository
        .findByEndDateTimeBetween(startDateTime, endDateTime);
  }

  @Override public VehicleLowFuelInfo getVehicleLowFuelInfo(String id) {
    return vehicleLowFuelInfoMongoRepository.findOne(id);
  }

  @Override public boolean save(VehicleLowFuelInfo vehicleLowFuelInfo) {
    if (null != vehicleLowFuelInfoMongoRepository
        .save(vehicleLowFuelInfo)) {
      return true;
    }
    return false;
  }

  @Override public List<VehicleLowFuelInfo> getActiveVehicleLowFuelInfos() {
    return vehicleLowFuelInfoMongoRepository.findByIsActive(true);
  }

  @Override public List<VehicleLowFuelInfo> getAllVehicleLowFuelInfos() {
    return vehicleLowFuelInfoMongoRepository.findAll();
  }

  /**
   * Returns null instead of overwriting when the id is already stored.
   */
  @Override public VehicleLowFuelInfo createVehicleLowFuelInfo(
      VehicleLowFuelInfo vehicleLowFuelInfo) {
    if (!vehicleLowFuelInfoMongoRepository.exists(vehicleLowFuelInfo.getId())) {
      return vehicleLowFuelInfoMongoRepository.save(vehicleLowFuelInfo);
    }
    return null;
  }
}
