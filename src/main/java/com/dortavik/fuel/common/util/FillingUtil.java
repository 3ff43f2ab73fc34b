/*
 * Detects fuel-filling events in a time-ordered series of vehicle audit readings and looks up
 * stored events. A rise of more than 20 between neighbouring readings marks a filling. The scan
 * then walks back and forward along the rising run to find its bounds, averages the readings in a
 * 15-minute window on each side, and builds a VehicleFillingInfo for each positive amount, using
 * VehicleService for the vehicle's type and sensor status.
 */
package com.dortavik.fuel.common.util;

import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.service.VehicleService;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.repository.mongo.VehicleFillingInfoMongoRepository;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class FillingUtil {

  @Autowired private CommonUtil commonUtil;

  @Autowired private VehicleService vehicleService;

  @Autowired private VehicleFillingInfoMongoRepository vehicleFillingInfoMongoRepository;

  public List<VehicleFillingInfo> getVehicleFillingInfoList(
      List<VehicleAuditData> vehicleAuditDataList) {

    // From here on every index refers to the list returned by the screening step, not the caller's
    // list.
    vehicleAuditDataList = commonUtil.getScreenedVehicleAuditDataList(vehicleAuditDataList);
    List<VehicleFillingInfo> vehicleFillingData = new ArrayList<>();

    // Stops one short of the end so that i + 1 is always valid; a screened list with zero or one
    // reading yields no events.
    for (int i = 0; i < vehicleAuditDataList.size() - 1; i++) {

      // check if the Filling is detected
      VehicleAuditData dataPoint = vehicleAuditDataList.get(i);
      VehicleAuditData dataPointNext = vehicleAuditDataList.get(i + 1);

      // Example: readings 30 then 55 differ by 25 and trigger detection; 30 then 45 do not.
      if (dataPointNext.getFuelValue() - dataPoint.getFuelValue() > 20) {
        /*
         *  If a filling is detected, we will move backwards and forwards in the array
         *  of audit data to determine the start time and end time of the filling
         *  event, starting from the point i where the filling is discovered.
         *
         *                               i
         *  [][][][][][][][][][][][][][][][][][][]
         *             <============  =========>
         *                |(Backwards)| (Forwards)
         */

        log.info("Filling Detected");
        int fuelIndex = i;
        int fuelIndexStart = i;
        int fuelIndexEnd = i + 1;

        log.info(
            "Filling Detected DateTime :{}", vehicleAuditDataList.get(fuelIndex).getDate());
        // Moves back while each reading is below the one after it; the loop ends one step before
        // the lowest point of the rise, or at -1 when the rise reaches the list head, hence the
        // increment. Example: fuel [40, 30, 32, 55] with i = 2 steps to 1, then 0, stops because
        // 40 > 30, and ends at index 1 (value 30).
        while (fuelIndexStart >= 0
            && vehicleAuditDataList.get(fuelIndexStart).getFuelValue()
                < vehicleAuditDataList.get(fuelIndexStart + 1).getFuelValue()) {
          fuelIndexStart--;
        }
        fuelIndexStart++;

        // Moves forward while readings keep rising and then steps back to the last rising reading,
        // so fuelIndexEnd is the peak, e.g. [32, 55, 60, 58] from index 1 ends at the 60.
        while (fuelIndexEnd < vehicleAuditDataList.size()
            && vehicleAuditDataList.get(fuelIndexEnd).getFuelValue()
                > vehicleAuditDataList.get(fuelIndexEnd - 1).getFuelValue()) {
          fuelIndexEnd++;
        }
        fuelIndexEnd--;

        log.info(
            "Filling Start DateTime {}",
            vehicleAuditDataList.get(fuelIndexStart).getDate());
        log.info(
            "Filling End DateTime {} ", vehicleAuditDataList.get(fuelIndexEnd).getDate());
        // When skipped, i is not advanced, so the scan carries on from the next reading.
        if (0.0 == vehicleAuditDataList.get(fuelIndexStart).getFuelValue()) {
          // ignore this Drop Event. Do not consider.
          log.info("Zero Drop Event : to be ignored");
        } else {
          DateTime fuelIndexStartTime = vehicleAuditDataList.get(fuelIndexStart).getDate();
          int counter = 0;
          double fuelStartSum = 0.0d;
          log.info("Computing filling start fuel");
          // The start reading itself is 0 minutes from the start time and is always counted, so
          // counter is at least 1 and the division below is defined. Readings less than 15 minutes
          // before the start are averaged in.
          for (int index = fuelIndexStart;
              index >= 0
                  && Minutes.minutesBetween(vehicleAuditDataList.get(index).getDate(), fuelIndexStartTime)
                          .getMinutes()
                      < 15;
              index--) {
            fuelStartSum = fuelStartSum + vehicleAuditDataList.get(index).getFuelValue();
            counter++;
          }

          double fuelStart = fuelStartSum / counter;
          log.info("filling start fuel:{}", fuelStart);

          DateTime fuelIndexEndTime = vehicleAuditDataList.get(fuelIndexEnd).getDate();
          counter = 0;
          double fuelEndSum = 0.0d;
          log.info("Computing filling end fuel");
          // Mirror of the window above: averages the peak reading and those less than 15 minutes
          // after it.
          for (int index = fuelIndexEnd;
              index < vehicleAuditDataList.size()
                  && Minutes.minutesBetween(fuelIndexEndTime, vehicleAuditDataList.get(index).getDate())
                          .getMinutes()
                      < 15;
              index++) {
            fuelEndSum = fuelEndSum + vehicleAuditDataList.get(index).getFuelValue();
            counter++;
          }

          double fuelEnd = fuelEndSum / counter;
          log.info("filling end fuel:{}", fuelEnd);
          log.info("Amount of Fuel Refilled:{}", (fuelEnd - fuelStart));
          double fillingAmount = fuelEnd - fuelStart;
          // Only a positive averaged rise is stored; a zero or negative one still moves i past the
          // event.
          if (0.0 < fillingAmount) {
            // The vehicle is looked up from the first reading of the list, while the id and
            // vehicle number below come from dataPoint.
            Vehicle vehicle =
                vehicleService.getVehicleDetail(vehicleAuditDataList.get(0).getVehicleNumber());
            VehicleFillingInfo vehicleFillingInfo = new VehicleFillingInfo();

            // Id is vehicleNumber:startMillis:endMillis, so detecting the same event again
            // produces the same id.
            vehicleFillingInfo.setId(
                new StringBuilder()
                    .append(dataPoint.getVehicleNumber())
                    .append(":")
                    .append(fuelIndexStartTime.getMillis())
                    .append(":")
                    .append(fuelIndexEndTime.getMillis())
                    .toString());
            vehicleFillingInfo.setVehicleNumber(dataPoint.getVehicleNumber());
            vehicleFillingInfo.setVehicleType(vehicle.getVehicleType());
            vehicleFillingInfo.setFuelSensorStatus(vehicle.getFuelSensorStatus());
            vehicleFillingInfo.setStartDateTime(fuelIndexStartTime);
            vehicleFillingInfo.setEndDateTime(fuelIndexEndTime);
            vehicleFillingInfo.setStartFuel(fuelStart);
            vehicleFillingInfo.setEndFuel(fuelEnd);
            vehicleFillingInfo.setFilledFuel(fillingAmount);
            // Location comes from the reading just before the jump, not from the start of the
            // rise.
            vehicleFillingInfo.setLocationDescription(
                vehicleAuditDataList.get(fuelIndex).getLocation());
            vehicleFillingInfo.setLocation(
                new GeoJsonPoint(
                    vehicleAuditDataList.get(fuelIndex).getLongitude(),
                    vehicleAuditDataList.get(fuelIndex).getLatitude()));

            vehicleFillingData.add(vehicleFillingInfo);
          }
          // Jumping to the peak, plus the loop's own increment, stops the readings inside this
          // rise from being reported as a second event.
          i = fuelIndexEnd;
        }
      }
    }
    return vehicleFillingData;
  }

  /**
   * Returns the stored event whose start and end both enclose the given time, each bound
   * inclusive.
   */
  public VehicleFillingInfo getFillingEventForVehicleAtDateTime(
      String vehicleNumber, DateTime dateTime) {
    return vehicleFillingInfoMongoRepository
        .findByVehicleNumberAndStartDateTimeLessThanEqualAndEndDateTimeGreaterThanEqual(
            vehicleNumber, dateTime, dateTime);
  }
}
