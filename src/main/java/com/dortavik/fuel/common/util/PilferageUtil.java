/*
 * Scans one vehicle's telemetry samples for fuel drops and turns each accepted drop into a
 * VehiclePilferageInfo record. getVehiclePilferageInfoList makes two passes over the same list.
 * The first looks at zero-speed stoppages: short ones, long ones, and falling runs inside long
 * ones. The second looks at gaps of more than 30 minutes between neighbouring samples. Every
 * accepted drop goes through addPilferageEvent, which adds vehicle details from VehicleService and
 * trip details from the hop whose hub times cover the event.
 */
package com.dortavik.fuel.common.util;

import com.dortavik.common.model.Hop;
import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.repository.mongo.HopMongoRepository;
import com.dortavik.common.service.VehicleService;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.fuel.common.enums.PilferageActionType;
import com.dortavik.fuel.common.enums.PilferageType;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Minutes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Component;

@Component
public class PilferageUtil {

  @Autowired CommonUtil commonUtil;
  @Autowired VehicleService vehicleService;
  @Autowired HopMongoRepository hopMongoRepository;

  /**
   * Returns the events from both passes in one list. An empty list, or one with fewer than three
   * samples, skips the stoppage pass. An empty list also skips the gap pass.
   */
  public List<VehiclePilferageInfo> getVehiclePilferageInfoList(List<VehicleData> vehicleDataList) {
    List<VehiclePilferageInfo> vehiclePilferageInfoList = new ArrayList<>();
    for (int start = 1; start < vehicleDataList.size() - 1; start++) {
      VehicleData currentVehicleData = vehicleDataList.get(start);
      if (0 == currentVehicleData.getSpeed()) {
        // The stoppage is anchored on the sample just before the first zero-speed one. Starting
        // the loop at 1 keeps this index valid.
        int stoppageStartIndex = start - 1;
        double stoppageTimeInSecond = 0;
        while (vehicleDataList.size() > start && 0 == vehicleDataList.get(start).getSpeed()) {
          stoppageTimeInSecond += vehicleDataList.get(start).getDeltaSeconds();
          start++;
        }
        // If the zero-speed run reaches the end of the list, the end clamps to the last index.
        // Otherwise the end is the first moving sample. The loop's own start++ then steps past
        // that sample.
        int stoppageEndIndex = vehicleDataList.size() == start ? start - 1 : start;

        double startStoppageFuel = vehicleDataList.get(stoppageStartIndex).getFuelSmooth();
        // The end level is whatever commonUtil.getAfterAverageFuel returns for the sample that
        // ends the stoppage, called with 15. The start level uses the smoothed fuel of the last
        // moving sample.
        double endStoppageFuel = commonUtil.getAfterAverageFuel(vehicleDataList, stoppageEndIndex, 15);
        double stoppageFuel = startStoppageFuel - endStoppageFuel;
        double distance = DistanceUtils.distance(vehicleDataList.get(stoppageStartIndex), vehicleDataList.get(stoppageEndIndex));

        // Stops shorter than 480 seconds need only a drop above 7. For example, a 300 s stop going
        // from 120 to 112 gives a drop of 8 and is reported as SMALL_STOPPAGE.
        if (480 > stoppageTimeInSecond) {
          if (stoppageFuel > 7) {
            VehiclePilferageInfo vehiclePilferageInfo = addPilferageEvent(vehicleDataList, stoppageStartIndex, stoppageEndIndex,
                startStoppageFuel, endStoppageFuel, PilferageType.SMALL_STOPPAGE);
            vehiclePilferageInfoList.add(vehiclePilferageInfo);
          }
        } else {
          // Long stops also need distance per unit of fuel lost below 2.5. For example, a drop of
          // 20 over a distance of 30 gives 1.5, which passes.
          if (stoppageFuel > 7 && (distance / stoppageFuel) < 2.5) {
            VehiclePilferageInfo vehiclePilferageInfo = addPilferageEvent(vehicleDataList, stoppageStartIndex, stoppageEndIndex,
                startStoppageFuel, endStoppageFuel, PilferageType.LONG_STOPPAGE);
            vehiclePilferageInfoList.add(vehiclePilferageInfo);
          }
          // Look for continuous fuel drops within the long stoppage
          double missingValuesFuel = 0;
          // Three samples are kept clear on each side, so the spike checks below reach at most
          // stoppageEndIndex and at least stoppageStartIndex.
          for (int currentIndex = stoppageStartIndex + 3; currentIndex < stoppageEndIndex - 3; currentIndex++) {
            int eventstartIndex = currentIndex;
            // The run stops three samples before the stoppage end. This keeps eventEndIndex + 3
            // inside the stoppage.
            while ((currentIndex + 3 < stoppageEndIndex) &&
                vehicleDataList.get(currentIndex).getFuel() > vehicleDataList.get(currentIndex + 1).getFuel()) {
              missingValuesFuel += (vehicleDataList.get(currentIndex).getFuel() - vehicleDataList.get(currentIndex + 1).getFuel());
              currentIndex++;
            }
            // currentIndex is the last sample of the falling run. With no fall, the end is the
            // start and the drop stays 0.
            int eventEndIndex = currentIndex;
            distance = DistanceUtils.distance(vehicleDataList.get(eventstartIndex), vehicleDataList.get(eventEndIndex));
            if (missingValuesFuel > 7 && (distance / missingValuesFuel) < 2.5) {
              boolean isFuelIncreasedStart = false;
              boolean isFuelIncreasedEnd = false;
              // A start sample more than 5 above each of the three samples before it is treated as
              // a spike and skipped.
              if ((vehicleDataList.get(eventstartIndex).getFuel() - vehicleDataList.get(eventstartIndex - 1).getFuel()) > 5 &&
                  (vehicleDataList.get(eventstartIndex).getFuel() - vehicleDataList.get(eventstartIndex - 2).getFuel()) > 5 &&
                  (vehicleDataList.get(eventstartIndex).getFuel() - vehicleDataList.get(eventstartIndex - 3).getFuel()) > 5) {
                isFuelIncreasedStart = true;
                eventstartIndex++;
              }
              // An end more than 5 below each of the 3 next samples is treated as a spike and moved
              // one sample earlier.
              if ((vehicleDataList.get(eventEndIndex).getFuel() - vehicleDataList.get(eventEndIndex + 1).getFuel()) < -5 &&
                  (vehicleDataList.get(eventEndIndex).getFuel() - vehicleDataList.get(eventEndIndex + 2).getFuel()) < -5 &&
                  (vehicleDataList.get(eventEndIndex).getFuel() - vehicleDataList.get(eventEndIndex + 3).getFuel()) < -5) {
                isFuelIncreasedEnd = true;
                eventEndIndex--;
              }
              // After trimming, the drop is recomputed as the raw fuel difference between the
              // endpoints, not the summed steps. The whole test is then repeated on the trimmed
              // span.
              missingValuesFuel = (vehicleDataList.get(eventstartIndex).getFuel() - vehicleDataList.get(eventEndIndex).getFuel());
              distance = DistanceUtils.distance(vehicleDataList.get(eventstartIndex), vehicleDataList.get(eventEndIndex));
              if (missingValuesFuel > 7 && (distance / missingValuesFuel) < 2.5) {
                VehiclePilferageInfo vehiclePilferageInfo = addPilferageEvent(vehicleDataList,
                    eventstartIndex, eventEndIndex, vehicleDataList.get(eventstartIndex).getFuel(),
                    vehicleDataList.get(eventEndIndex).getFuel(), PilferageType.LONG_STOPPAGE_INVALUES);
                vehiclePilferageInfoList.add(vehiclePilferageInfo);
              }
            }
            // The sum is reset so that each falling run is judged on its own.
            missingValuesFuel = 0;
          }
        }
      }
    }
    // The second pass checks every pair of neighbouring samples. An empty list gives a bound of
    // -1, so the loop does not run.
    for (int start = 0; start < vehicleDataList.size() - 1; start++) {
      VehicleData currentVehicleData = vehicleDataList.get(start);
      VehicleData nextVehicleData = vehicleDataList.get(start + 1);
      if (Minutes.minutesBetween(currentVehicleData.getTimestamp(), nextVehicleData.getTimestamp()).getMinutes() > 30) {
        double startStoppageFuel = currentVehicleData.getFuelSmooth();
        double endStoppageFuel = commonUtil.getAfterAverageFuel(vehicleDataList, start + 1, 15);
        double stoppageFuel = startStoppageFuel - endStoppageFuel;
        // The distance comes from the later sample's own delta distance, not from the positions.
        double distance = nextVehicleData.getDeltaDistance();
        // Because of short-circuit evaluation, the ratio is only computed when the drop is above
        // 7. This rules out division by zero or by a negative value.
        if (stoppageFuel > 7 && (distance / stoppageFuel) < 2.5) {
          VehiclePilferageInfo vehiclePilferageInfo = addPilferageEvent(vehicleDataList, start, start + 1,
              startStoppageFuel, endStoppageFuel, PilferageType.MISSING_DATA);
          vehiclePilferageInfoList.add(vehiclePilferageInfo);
        }
      }
    }
    return vehiclePilferageInfoList;
  }

  private VehiclePilferageInfo addPilferageEvent(List<VehicleData> vehicleDataList, int stoppageStartIndex,
                                                 int stoppageEndIndex, double startStoppageFuel, double endStoppageFuel,
                                                 PilferageType pilferageType) {
    // The vehicle number is read from the end sample. The vehicle lookup supplies the type and
    // sensor status set below.
    Vehicle vehicle = vehicleService.getVehicleDetail(vehicleDataList.get(stoppageEndIndex).getVehicleNumber());
    VehiclePilferageInfo vehiclePilferageInfo = new VehiclePilferageInfo();
    vehiclePilferageInfo.setVehicleNumber(vehicleDataList.get(stoppageEndIndex).getVehicleNumber());
    vehiclePilferageInfo.setStartDateTime(vehicleDataList.get(stoppageStartIndex).getTimestamp());
    vehiclePilferageInfo.setEndDateTime(vehicleDataList.get(stoppageEndIndex).getTimestamp());
    vehiclePilferageInfo.setStartFuel(startStoppageFuel);
    vehiclePilferageInfo.setEndFuel(endStoppageFuel);
    vehiclePilferageInfo.setPilferageFuel(startStoppageFuel - endStoppageFuel);
    vehiclePilferageInfo.setPilferageType(pilferageType);
    vehiclePilferageInfo.setPilferageActionType(PilferageActionType.NOT_CHECKED);
    // The id is built from the vehicle number and the start and end millis. Two events with the
    // same vehicle and the same span get the same id.
    vehiclePilferageInfo.setId(String.format("%s:%d:%d", vehiclePilferageInfo.getVehicleNumber(),
        vehiclePilferageInfo.getStartDateTime().getMillis(), vehiclePilferageInfo.getEndDateTime().getMillis()));
    // The point is built from the start sample's position, element 0 as x and element 1 as y.
    vehiclePilferageInfo.setLocation(new GeoJsonPoint(vehicleDataList.get(stoppageStartIndex).getPosition()[0], vehicleDataList.get(stoppageStartIndex).getPosition()[1]));
    vehiclePilferageInfo.setLocationDescription(vehicleDataList.get(stoppageStartIndex).getLocationDescription());
    vehiclePilferageInfo.setVehicleType(vehicle.getVehicleType());
    vehiclePilferageInfo.setFuelSensorStatus(vehicle.getFuelSensorStatus());
    // Finds a hop that entered its start hub no later than the event start and left its end hub no
    // earlier than the event end. If there is none, the trip, driver and hub fields stay unset.
    Hop hop = hopMongoRepository
        .findByVehicleNumberAndStartHubInTimeLessThanEqualAndEndHubOutTimeGreaterThanEqual(vehiclePilferageInfo.getVehicleNumber(),
            vehiclePilferageInfo.getStartDateTime(), vehiclePilferageInfo.getEndDateTime());
    if (null != hop) {
      vehiclePilferageInfo.setTripCode(hop.getTripCode());
      vehiclePilferageInfo.setDriverName(hop.getDriverName());
      vehiclePilferageInfo.setDriverHomeHubCode(hop.getHomeHub());
      vehiclePilferageInfo.setHubSupervisorOnDutyName(hop.getHubSupervisorName());
      vehiclePilferageInfo.setLastHubCode(hop.getStartHub());
      vehiclePilferageInfo.setNextHubCode(hop.getEndHub());
    }
    // New records always start active and marked NOT_CHECKED.
    vehiclePilferageInfo.setIsActive(true);
    return vehiclePilferageInfo;
  }

}
