/*
 * Fuel sensor malfunction events are detected from each active vehicle's history, stored in a
 * Mongo repository, and later reviewed through the update path.
 * generateVehicleFuelSensorMalfunctionInfos walks each vehicle's readings to find a trailing run
 * of missing or zero fuel values. It builds an event through newFuelSensorMalfunctionEvent, which
 * also attaches the line-haul trip from FuelExternalService when one is found, and saves all new
 * events in one batch. deltaUpdateVehicleFuelSensorMalfunctionInfo applies a reviewer's changes to
 * a stored event and, depending on the submitted action type, opens or closes a ticket through
 * TicketClient. Event ids are the vehicle number plus the start timestamp in milliseconds, which
 * lets repeated runs recognise events they already stored.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.client.TicketClient;
import com.dortavik.common.client.pojo.JiraTicket;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.fuel.common.dto.LineHaulTripDto;
import com.dortavik.fuel.common.enums.FuelSensorMalfunctionActionType;
import com.dortavik.fuel.common.model.VehicleFuelSensorMalfunctionInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.repository.mongo.VehicleFuelSensorMalfunctionInfoMongoRepository;
import com.dortavik.fuel.common.service.FuelExternalService;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleFuelSensorMalfunctionInfoService;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service public class VehicleFuelSensorMalfunctionInfoServiceImpl implements VehicleFuelSensorMalfunctionInfoService {

  private static final Logger log = LoggerFactory
      .getLogger(VehicleFuelSensorMalfunctionInfoServiceImpl.class);

  @Autowired private DortavikVehicleService dortavikVehicleService;

  @Autowired
  private VehicleFuelSensorMalfunctionInfoMongoRepository vehicleFuelSensorMalfunctionInfoMongoRepository;

  @Autowired private TicketClient ticketClient;

  @Autowired private FuelExternalService fuelExternalService;

  /**
   * Events are collected across all vehicles and written in a single batch save at the end, so
   * this method persists nothing if an exception stops the loop partway.
   */
  @Override public void generateVehicleFuelSensorMalfunctionInfos() {
    List<VehicleFuelSensorMalfunctionInfo> vehicleFuelSensorMalfunctionInfoList =
        new LinkedList<>();
    List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
    for (Vehicle vehicle : vehicles) {
      VehicleFuelSensorMalfunctionInfo existingVehicleFuelSensorMalfunctionInfo =
          vehicleFuelSensorMalfunctionInfoMongoRepository
              .findTopByVehicleNumberOrderByStartDateTimeDesc(vehicle.getVehicleNumber());
      // check only if no event exists or the latest one started more than 6 hours ago
      if (null == existingVehicleFuelSensorMalfunctionInfo || existingVehicleFuelSensorMalfunctionInfo
          .getStartDateTime().isBefore(DateTime.now().minusHours(6))) {
        List<VehicleData> vehicleDataList =
            dortavikVehicleService.getHistoryData(vehicle.getVehicleNumber());
        // count is the number of readings since the last usable fuel value, and startVehicleData
        // is that last usable reading. endVehicleData ends up as the final reading, in the order
        // getHistoryData returns them.
        int count = 0;
        VehicleData startVehicleData = null;
        VehicleData endVehicleData = null;
        for (VehicleData vehicleData : vehicleDataList) {
          // A null or exactly zero fuel value counts as a missing reading. Any other value resets
          // the run, so only a run at the end of the history survives the loop.
          if (null != vehicleData.getFuel() && 0.0 != vehicleData.getFuel()) {
            startVehicleData = vehicleData;
            count = 0;
          } else {
            count++;
          }
          endVehicleData = vehicleData;
        }
        // An event needs at least six missing readings after the last usable one and more than 30
        // whole minutes between that reading and the final one. For example, a good reading at
        // 10:00 followed by six zero readings up to 10:40 gives 40 minutes and qualifies, while a
        // run ending at 10:30 gives 30 and does not. A history with no usable fuel value at all
        // never produces an event.
        if (6 <= count && null != startVehicleData && 30 < Minutes
            .minutesBetween(startVehicleData.getTimestamp(),
                endVehicleData.getTimestamp()).getMinutes()) {
          VehicleFuelSensorMalfunctionInfo vehicleFuelSensorMalfunctionInfo =
              this.newFuelSensorMalfunctionEvent(vehicle, startVehicleData, endVehicleData);
          // check if not already exists then save
          if (!vehicleFuelSensorMalfunctionInfoMongoRepository
              .exists(vehicleFuelSensorMalfunctionInfo.getId())) {
            vehicleFuelSensorMalfunctionInfoList.add(vehicleFuelSensorMalfunctionInfo);
          }
        }
      }
    }
    // Skipping the call on an empty list avoids a repository write when no vehicle produced a new
    // event.
    if (!CollectionUtils.isEmpty(vehicleFuelSensorMalfunctionInfoList)) {
      vehicleFuelSensorMalfunctionInfoMongoRepository.save(vehicleFuelSensorMalfunctionInfoList);
    }
  }

  @Override public List<VehicleFuelSensorMalfunctionInfo> getVehicleFuelSensorMalfunctionInfos(
      DateTime startDateTime, DateTime endDateTime) {
    return vehicleFuelSensorMalfunctionInfoMongoRepository
        .findByStartDateTimeBetween(startDateTime, endDateTime);
  }

  @Override public VehicleFuelSensorMalfunctionInfo getVehicleFuelSensorMalfunctionInfo(String id) {
    return vehicleFuelSensorMalfunctionInfoMongoRepository.findOne(id);
  }

  /**
   * Returns null when no event has the given id; otherwise it passes the stored and submitted
   * events to CommonUtils.deltaUpdate and saves the stored one. The ticket branch follows the
   * submitted object's action type: CHECKED creates a ticket from the stored event and keeps its
   * URL, BAD_DETECTION closes the ticket for the stored event id and clears the URL, and any other
   * value touches no ticket. Exceptions from the ticket client propagate before the save, leaving
   * the event unsaved.
   */
  @Override public VehicleFuelSensorMalfunctionInfo deltaUpdateVehicleFuelSensorMalfunctionInfo(
      String id, VehicleFuelSensorMalfunctionInfo vehicleFuelSensorMalfunctionInfo)
      throws Throwable {
    if (vehicleFuelSensorMalfunctionInfoMongoRepository.exists(id)) {
      VehicleFuelSensorMalfunctionInfo existingVehicleFuelSensorMalfunctionInfo =
          vehicleFuelSensorMalfunctionInfoMongoRepository.findOne(id);
      CommonUtils.deltaUpdate(existingVehicleFuelSensorMalfunctionInfo,
          vehicleFuelSensorMalfunctionInfo, VehicleFuelSensorMalfunctionInfo.class);
      if (FuelSensorMalfunctionActionType.CHECKED == vehicleFuelSensorMalfunctionInfo
          .getFuelSensorMalfunctionActionType()) {
        JiraTicket ticket =
            ticketClient.createTicket(existingVehicleFuelSensorMalfunctionInfo);
        existingVehicleFuelSensorMalfunctionInfo.setTicketURL(ticket.getTicketURL());
      } else if (FuelSensorMalfunctionActionType.BAD_DETECTION == vehicleFuelSensorMalfunctionInfo
          .getFuelSensorMalfunctionActionType()) {
        ticketClient
            .closeTicket(existingVehicleFuelSensorMalfunctionInfo.getEventId());
        existingVehicleFuelSensorMalfunctionInfo.setTicketURL(null);
      }
      return vehicleFuelSensorMalfunctionInfoMongoRepository
          .save(existingVehicleFuelSensorMalfunctionInfo);
    }
    return null;
  }

  /**
   * Reports success as whether the repository returned a non-null entity.
   */
  @Override public boolean save(VehicleFuelSensorMalfunctionInfo vehicleFuelSensorMalfunctionInfo) {
    if (null != vehicleFuelSensorMalfunctionInfoMongoRepository
        .save(vehicleFuelSensorMalfunctionInfo)) {
      return true;
    }
    return false;
  }

  /**
   * New events start as NOT_CHECKED. They take location and start fuel from the last usable
   * reading, and end fuel and engine status from the final reading.
   */
  private VehicleFuelSensorMalfunctionInfo newFuelSensorMalfunctionEvent(Vehicle vehicle,
      VehicleData startMalfunctionPoint, VehicleData endMalfunctionPoint) {
    VehicleFuelSensorMalfunctionInfo vehicleFuelSensorMalfunctionInfo =
        VehicleFuelSensorMalfunctionInfo.builder().id(String
            .format("%s:%d", vehicle.getVehicleNumber(),
                startMalfunctionPoint.getTimestamp().getMillis()))
            .vehicleNumber(vehicle.getVehicleNumber()).vehicleType(vehicle.getVehicleType())
            .location(startMalfunctionPoint.getLocation())
            .locationDescription(startMalfunctionPoint.getLocationDescription())
            .startDateTime(startMalfunctionPoint.getTimestamp())
            .endDateTime(endMalfunctionPoint.getTimestamp()).addedDateTime(DateTime.now())
            .startFuel(startMalfunctionPoint.getFuel()).endFuel(endMalfunctionPoint.getFuel())
            .lastEngineStatus(endMalfunctionPoint.getActualEngineStatus())
            .fuelSensorMalfunctionActionType(FuelSensorMalfunctionActionType.NOT_CHECKED).build();
    // The start timestamp is passed as both bounds, so the lookup covers only the moment of the
    // last usable reading. When no trip is returned, the trip code and route stay unset.
    LineHaulTripDto lineHaulTripDto = fuelExternalService
        .getCurrentTrip(vehicle.getVehicleNumber(), startMalfunctionPoint.getTimestamp(),
            startMalfunctionPoint.getTimestamp());
    if (null != lineHaulTripDto) {
      vehicleFuelSensorMalfunctionInfo.setTripCode(lineHaulTripDto.getTripCode());
      vehicleFuelSensorMalfunctionInfo.setCurrentRoute(lineHaulTripDto.getRouteName());
    }
    return vehicleFuelSensorMalfunctionInfo;
  }
}
