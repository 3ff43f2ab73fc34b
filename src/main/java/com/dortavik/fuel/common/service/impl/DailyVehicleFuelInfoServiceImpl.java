/*
 * Computes per-vehicle fuel figures for a time window and either stores them all or returns one on
 * demand. The batch path takes a vehicle map from commonUtil and asks mileageUtil for each
 * vehicle's figures. It stamps each result with the vehicle's type, saves the list, and then runs
 * the aggregation for two vehicle types. The single path checks the vehicle's sensor status
 * through vehicleService before calling the same mileage computation.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Vehicle;
import com.dortavik.common.service.VehicleService;
import com.dortavik.fuel.common.model.DailyVehicleFuelInfo;
import com.dortavik.fuel.common.repository.mongo.DailyVehicleFuelInfoMongoRepository;
import com.dortavik.fuel.common.service.DailyVehicleFuelInfoService;
import com.dortavik.fuel.common.util.CommonUtil;
import com.dortavik.fuel.common.util.MileageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DailyVehicleFuelInfoServiceImpl implements DailyVehicleFuelInfoService {

  private static final Logger log = LoggerFactory.getLogger(DailyVehicleFuelInfoServiceImpl.class);

  @Autowired
  private CommonUtil commonUtil;

  @Autowired
  private MileageUtil mileageUtil;

  @Autowired
  private DailyVehicleFuelInfoMongoRepository dailyVehicleFuelInfoMongoRepository;

  @Autowired
  private VehicleService vehicleService;

  @Override
  @Loggable
  public void dumpDailyFuelInfo(final DateTime start, final DateTime end) {
    Map<String, Vehicle> vehicleMap = commonUtil.getFuelSensorVehiclesList();
    log.info("Working Fuel Sensors in {} vehicles", vehicleMap.size());
    List<DailyVehicleFuelInfo> resultData = new ArrayList<>();
    int counter = 0;

    for (String vehicleNum : vehicleMap.keySet()) {
      // The counter is read before it is incremented, so with N vehicles the log runs from 0/N to
      // N-1/N.
      log.info("Running Counter {}/{}", counter++, vehicleMap.size());
      log.info("Computing fuel info for vehicle {}", vehicleNum);
      DailyVehicleFuelInfo dailyVehicleFuelInfo = mileageUtil.getMileageInfo(vehicleNum, start, end);
      // A null result means there are no figures for that vehicle, so it is skipped, and the saved
      // list can be shorter than the map.
      if (null != dailyVehicleFuelInfo) {
        dailyVehicleFuelInfo.setVehicleType(vehicleMap.get(vehicleNum).getVehicleType());
        log.info("MileageInfo : vehicleType {}", dailyVehicleFuelInfo.getVehicleType());
        log.info("Fuel Info Computed for Vehicle {}", vehicleNum);
        log.info(dailyVehicleFuelInfo.toString());
        resultData.add(dailyVehicleFuelInfo);
      }
    }
    // All records are saved in one call after the loop, so an exception for any vehicle leaves
    // nothing from this run saved and skips the aggregation.
    dailyVehicleFuelInfoMongoRepository.save(resultData);
    // Build the per-vehicle-type aggregates for the same time window
    commonUtil.aggregateFuelInfo(start, end, VehicleType.TYPE_22);
    commonUtil.aggregateFuelInfo(start, end, VehicleType.TYPE_32);
  }


  @Override
  public DailyVehicleFuelInfo getFuelInfo(String vehicleNumber, DateTime startDate,
      DateTime endDate) {

    log.info("Getting fuel Information for Vehicle: {} StartDate: {} EndDate: {}", vehicleNumber,
        startDate, endDate);
    Vehicle vehicle = vehicleService.getVehicleDetail(vehicleNumber);
    // The comparison is made from the constant side, so a null status counts as not working and
    // returns null instead of throwing.
    if (!FuelSensorStatus.WORKING.equals(vehicle.getFuelSensorStatus())) {
      log.info("{} fuel sensor NOT WORKING ,returning NULL", vehicleNumber);
      return null;
    }
    log.info("{} fuel sensor WORKING , computing fuel info", vehicleNumber);
    // Computes the figures fresh on each call instead of reading stored records, and unlike the
    // batch path it leaves vehicleType unset.
    return mileageUtil.getMileageInfo(vehicleNumber, startDate, endDate);
  }

}
