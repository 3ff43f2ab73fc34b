/*
 * Computes mileage for a span of audit readings. Start and end fuel are 15-minute averages at each
 * end of the screened readings, the filled fuel is the sum of the given filling events, and
 * distance comes from DistanceUtils over the unscreened readings. Consumption is start plus filled
 * minus end, and mileage is distance over consumption when that is positive.
 */
package com.dortavik.fuel.common.util;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.service.VehicleAuditDataService;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.repository.mongo.VehicleMileageInfoMongoRepository;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Slf4j
public class MileageUtil {

  @Autowired private VehicleAuditDataService vehicleAuditDataService;

  @Autowired private VehicleMileageInfoMongoRepository vehicleMileageInfoMongoRepository;

  @Autowired private CommonUtil commonUtil;

  /**
   * Example: start 50, filled 40, end 30 gives 60 consumed; with 600 distance the mileage is 10.
   */
  public VehicleMileageInfo getMileageInfo(
      List<VehicleAuditData> vehicleAuditDataList,
      List<VehicleFillingInfo> vehicleFillingInfoList) {

    double fillingAmount = 0.0;

    // The filling list must not be null, since iterating over null throws.
    for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
      fillingAmount = fillingAmount + vehicleFillingInfo.getFilledFuel();
    }

    double startFuel = calculateStartFuel(vehicleAuditDataList);
    double endFuel = calculateEndFuel(vehicleAuditDataList);
    double fuelConsumed = startFuel + fillingAmount - endFuel;
    double distanceCovered = DistanceUtils.cummulativeDistance(vehicleAuditDataList);

    VehicleMileageInfo vehicleMileageInfo =
        VehicleMileageInfo.builder()
            .distanceCovered(distanceCovered)
            .startFuel(startFuel)
            .endFuel(endFuel)
            .fuelFilled(fillingAmount)
            .build();

    // A NaN from an empty screened list fails this test, as does zero or negative consumption, so
    // mileage and fuelConsumed are then not set.
    if (0.0 < fuelConsumed) {
      vehicleMileageInfo.setMileage(distanceCovered / fuelConsumed);
      vehicleMileageInfo.setFuelConsumed(fuelConsumed);
    }
    log.info("MileageInfo : {}", vehicleMileageInfo);
    return vehicleMileageInfo;
  }

  private double calculateStartFuel(List<VehicleAuditData> vehicleAuditDataList) {

    vehicleAuditDataList = commonUtil.getScreenedVehicleAuditDataList(vehicleAuditDataList);

    // An empty screened list returns NaN, which getMileageInfo carries into its result.
    if (CollectionUtils.isEmpty(vehicleAuditDataList)) {
      return Double.NaN;
    }
    double startFuelSum = 0.0d;
    int counter = 0;
    int index = 0;
    log.info("Time at Index 0 :{}", vehicleAuditDataList.get(0).getDate());

    log.info("Location at Index 0 :{}", vehicleAuditDataList.get(0).getLocation());

    log.info("Fuel at Index 0 :{}", vehicleAuditDataList.get(0).getFuelValue());

    DateTime start = vehicleAuditDataList.get(index).getDate();
    // The first reading is 0 minutes from start and is always included, then readings less than 15
    // minutes after it are added to the average.
    while (vehicleAuditDataList.size() > index
        && Minutes.minutesBetween(start, vehicleAuditDataList.get(index).getDate()).getMinutes()
            < 15) {
      startFuelSum = startFuelSum + vehicleAuditDataList.get(index).getFuelValue();
      counter++;
      index++;
    }
    if (0 == counter) {
      log.warn(
          "No data point found in first 15 mins for Vehicle : {}",
          vehicleAuditDataList.get(index).getVehicleNumber());
      return vehicleAuditDataList.get(index).getFuelValue();
    } else {
      log.info("Averaging Start Fuel for counter {}", counter);
      log.info("Start Fuel returned {}", (startFuelSum / counter));
      return startFuelSum / counter;
    }
  }

  /**
   * Averages readings less than 15 minutes before the last screened reading, walking backward, and
   * flags any rise of more than 20 met on the way.
   */
  private double calculateEndFuel(List<VehicleAuditData> vehicleAuditDataList) {

    vehicleAuditDataList = commonUtil.getScreenedVehicleAuditDataList(vehicleAuditDataList);
    if (CollectionUtils.isEmpty(vehicleAuditDataList)) {
      return Double.NaN;
    }
    double endFuelSum = 0.0d;
    boolean endFillingCheck = false;
    int counter = 0;
    int index = vehicleAuditDataList.size() - 1;
    DateTime end = vehicleAuditDataList.get(index).getDate();
    while (0 <= index
        && Minutes.minutesBetween(vehicleAuditDataList.get(index).getDate(), end).getMinutes()
            < 15) {
      endFuelSum = endFuelSum + vehicleAuditDataList.get(index).getFuelValue();
      counter++;
      index--;
      // Compares the reading just added with the one before it; that earlier reading may lie
      // outside the window, so a jump into the window also sets the flag.
      if (index >= 0
          && index != vehicleAuditDataList.size() - 1
          && vehicleAuditDataList.get(index + 1).getFuelValue()
                  - vehicleAuditDataList.get(index).getFuelValue()
              > 20) {
        endFillingCheck = true;
      }
    }
    if (0 == counter) {
      log.warn(
          "No data point found in last 15 mins for Vehicle : {}",
          vehicleAuditDataList.get(index).getVehicleNumber());
      return vehicleAuditDataList.get(index).getFuelValue();
    } else {
      log.info("Averaging End fuel for counter {}", counter);

      // a filling within the last window makes the average meaningless, use the latest reading
      if (endFillingCheck) {
        return vehicleAuditDataList.get(vehicleAuditDataList.size() - 1).getFuelValue();
      }

      log.info("End Fuel Returned {}", (endFuelSum / counter));
      return endFuelSum / counter;
    }
  }
}
