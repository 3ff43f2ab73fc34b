/*
 * Idling events are derived from each active vehicle's history and kept in Mongo as records that
 * stay active while the vehicle keeps idling. generateVehicleIdlingInfos sorts each vehicle's
 * readings and finds the trailing run of idling points, as judged by isIdlingDataPoint. It then
 * opens a new record through newVehicleIdlingEvent, extends the latest active record, or
 * deactivates that record once the latest reading is no longer idling. All created or changed
 * records are saved in one batch and returned, and the remaining methods are thin repository
 * queries and saves over these records.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.enums.EngineStatus;
import com.dortavik.common.model.VehicleData;
import com.dortavik.fuel.common.model.VehicleIdlingInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.repository.mongo.VehicleIdlingInfoMongoRepository;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleIdlingInfoService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.util.CollectionUtils;

@Service public class VehicleIdlingInfoServiceImpl implements VehicleIdlingInfoService {

  private static final Logger log = LoggerFactory
      .getLogger(VehicleIdlingInfoServiceImpl.class);

  @Autowired private DortavikVehicleService dortavikVehicleService;

  @Autowired private VehicleIdlingInfoMongoRepository vehicleIdlingInfoMongoRepository;

  /**
   * Returns the records written in this run, or null when no vehicle produced a change. A vehicle
   * with fewer than two readings is skipped entirely, so any active record it has stays active
   * until enough data arrives.
   */
  @Override public List<VehicleIdlingInfo> generateVehicleIdlingInfos() {
    List<VehicleIdlingInfo> vehicleIdlingInfoList = new LinkedList<>();
    List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
    for (Vehicle vehicle : vehicles) {
      List<VehicleData> vehicleDataList =
          dortavikVehicleService.getHistoryData(vehicle.getVehicleNumber());
      VehicleIdlingInfo existingVehicleIdlingInfo = vehicleIdlingInfoMongoRepository
          .findTopByVehicleNumberAndIsActiveOrderByEndDateTimeDesc(vehicle.getVehicleNumber(), true);
      if (2 <= vehicleDataList.size()) {
        // Sorting in place matters because the backward walk below treats the last element as the
        // newest reading.
        Collections.sort(vehicleDataList, new Comparator<VehicleData>() {
          // sort by timestamp, oldest first
          @Override
          public int compare(VehicleData o1, VehicleData o2) {
            return Long.compare(o1.getTimestamp().getMillis(), o2.getTimestamp().getMillis());
          }
        });
        int i = vehicleDataList.size() - 1;
        VehicleData currentData = vehicleDataList.get(i);
        if (this.isIdlingDataPoint(currentData)) {
          i--;
          // The walk stops at the newest non-idling reading or at -1, so i + 1 is the oldest
          // reading of the trailing idling run. If every reading is idling, that is index 0.
          while (0 <= i && isIdlingDataPoint(vehicleDataList.get(i))) {
            i--;
          }
          VehicleData idlingStartData = vehicleDataList.get(i + 1);
          if (null == existingVehicleIdlingInfo) {
            // Duration is whole seconds divided by 60.0. For example, a run from 10:00:00 to
            // 10:06:30 gives 390 seconds, which is 6.5 minutes and passes the
            // more-than-five-minute threshold, while exactly 5.0 does not.
            double idlingTimeInMiuntes =
                Seconds.secondsBetween(idlingStartData.getTimestamp(), currentData.getTimestamp())
                    .getSeconds() / 60.0;
            if (idlingTimeInMiuntes > 5) {
              VehicleIdlingInfo vehicleIdlingInfo = this
                  .newVehicleIdlingEvent(vehicle, vehicleDataList, idlingStartData, currentData,
                      idlingTimeInMiuntes);
              vehicleIdlingInfoList.add(vehicleIdlingInfo);
            }
          } else {
            // An ongoing event keeps its stored start, so its duration is recomputed from that
            // start rather than from idlingStartData.
            existingVehicleIdlingInfo.setEndDateTime(currentData.getTimestamp());
            existingVehicleIdlingInfo.setIdlingTimeInMinutes(Seconds
                .secondsBetween(existingVehicleIdlingInfo.getStartDateTime(),
                    existingVehicleIdlingInfo.getEndDateTime()).getSeconds() / 60.0);
            vehicleIdlingInfoList.add(existingVehicleIdlingInfo);
          }
        } else if (null != existingVehicleIdlingInfo) {
          // The latest reading is not idling, so the open event is closed by marking it inactive.
          // Its end time stays at the last idling reading recorded in an earlier run.
          existingVehicleIdlingInfo.setIsActive(false);
          vehicleIdlingInfoList.add(existingVehicleIdlingInfo);
        }
      }
    }
    if (!CollectionUtils.isEmpty(vehicleIdlingInfoList)) {
      vehicleIdlingInfoMongoRepository.save(vehicleIdlingInfoList);
      return vehicleIdlingInfoList;
    } else {
      return null;
    }
  }

  /**
   * A reading counts as idling only when its speed is exactly 0.0 and its engine status is IGNON.
   */
  private boolean isIdlingDataPoint(VehicleData vehicleData) {
    if (0.0 == vehicleData.getSpeed() && EngineStatus.IGNON == vehicleData
        .getActualEngineStatus()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The id combines the vehicle number and the start timestamp in milliseconds, and new records
   * start active with no action taken.
   */
  private VehicleIdlingInfo newVehicleIdlingEvent(Vehicle vehicle,
      List<VehicleData> vehicleDataList, VehicleData idlingStartData, VehicleData idlingEndData,
      double idlingTimeInMiuntes) {
    return VehicleIdlingInfo.builder().id(String
        .format("%s:%d", vehicle.getVehicleNumber(), idlingStartData.getTimestamp().getMillis()))
        .vehicleNumber(vehicle.getVehicleNumber()).vehicleType(vehicle.getVehicleType())
        .startDateTime(idlingStartData.getTimestamp()).endDateTime(idlingEndData.getTimestamp())
        .addedDateTime(new DateTime(System.currentTimeMillis()))
        .idlingTimeInMinutes(idlingTimeInMiuntes).location(idlingStartData.getLocation())
        .locationDescription(idlingStartData.getLocationDescription()).isActive(true)
        .actionTaken(false).build();
  }

  /**
   * Filters on start time, unlike findByEndDateTimeBetween below.
   */
  @Override @Loggable public List<VehicleIdlingInfo> getVehicleIdlingInfos(DateTime startDateTime,
      DateTime endDateTime) {
    return vehicleIdlingInfoMongoRepository.findByStartDateTimeBetween(startDateTime, endDateTime);
  }

  @Override public List<VehicleIdlingInfo> findByEndDateTimeBetween(DateTime startDateTime,
      DateTime endDateTime) {
    return vehicleIdlingInfoMongoRepository.findByEndDateTimeBetween(startDateTime, endDateTime);
  }

  @Override public List<VehicleIdlingInfo> findByEndDateTimeBetweenAndClientCodeIn(
      DateTime startDateTime, DateTime endDateTime, List<String> clientCodes) {
    return vehicleIdlingInfoMongoRepository
        .findByEndDateTimeBetweenAndClientCodeIn(startDateTime, endDateTime, clientCodes);
  }

  @Override public VehicleIdlingInfo getVehicleIdlingInfo(String id) {
    return vehicleIdlingInfoMongoRepository.findOne(id);
  }

  @Override public boolean save(VehicleIdlingInfo vehicleIdlingInfo) {
    if (null != vehicleIdlingInfoMongoRepository.save(vehicleIdlingInfo)) {
      return true;
    }
    return false;
  }


  @Override public boolean save(List<VehicleIdlingInfo> vehicleIdlingInfos) {
    if (null != vehicleIdlingInfoMongoRepository.save(vehicleIdlingInfos)) {
      return true;
    }
    return false;
  }

  @Override public List<VehicleIdlingInfo> getActiveVehicleIdlingInfos() {
    return vehicleIdlingInfoMongoRepository.findByIsActive(true);
  }

  @Override public List<VehicleIdlingInfo> getVehicleIdlingInfos() {
    return vehicleIdlingInfoMongoRepository.findAll();
  }

  /**
   * Returns null instead of overwriting when a record with the same id already exists.
   */
  @Override public VehicleIdlingInfo createVehicleIdlingInfo(VehicleIdlingInfo vehicleIdlingInfo) {
    if (!vehicleIdlingInfoMongoRepository.exists(vehicleIdlingInfo.getId())) {
      return vehicleIdlingInfoMongoRepository.save(vehicleIdlingInfo);
    }
    return null;
  }
}
