/*
 * Scores a vehicle's fuel sensor from its audit records and keeps the results. The first
 * generateVehicleFuelSensorInfo walks one window, smooths fuel readings and counts null, zero and
 * invalid points. The second looks back six extra days to calibrate, scores null, zero and
 * fluctuation rates and picks one FuelSensorStatus through a fixed ladder of checks.
 * generateVehicleFuelSensorInfos runs that for every active vehicle, sends status changes in one
 * batch to the asset service, then saves every result. getAggregatedVehicleFuelSensorInfos reads
 * saved results back, merges them per vehicle with reduceVehicleFuelSensorInfo and attaches ticket
 * links.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.client.TicketClient;
import com.dortavik.common.enums.EngineStatus;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.service.VehicleAuditDataService;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.fuel.common.constants.Constants;
import com.dortavik.fuel.common.dto.UpdateFuelSensorStatusDTO;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFuelSensorInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.repository.mongo.VehicleFuelSensorInfoMongoRepository;
import com.dortavik.fuel.common.service.AssetService;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleFuelSensorInfoService;
import com.dortavik.fuel.common.service.VehicleMileageInfoService;
import com.dortavik.fuel.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class VehicleFuelSensorInfoServiceImpl implements VehicleFuelSensorInfoService {

  private static final Logger log = LoggerFactory.getLogger(VehicleFuelSensorInfoServiceImpl.class);

  @Autowired
  private VehicleAuditDataService vehicleAuditDataService;

  @Autowired
  private DortavikVehicleService dortavikVehicleService;

  @Autowired
  private VehicleFuelSensorInfoMongoRepository vehicleFuelSensorInfoMongoRepository;

  @Autowired
  private TicketClient ticketClient;

  /**
   * Supplies the fuel auto-correlation score that both generate methods turn into a fluctuation
   * score.
   */
  @Autowired
  private CommonUtil commonUtil;

  /**
   * Gives the fuel consumed over the calibration window, used by the not-calibrated check.
   */
  @Autowired
  private VehicleMileageInfoService vehicleMileageInfoService;

  /**
   * Receives the batched status updates built in generateVehicleFuelSensorInfos.
   */
  @Autowired
  private AssetService assetService;

  @Loggable
  @Override
  public VehicleFuelSensorInfo generateVehicleFuelSensorInfo(String vehicleNumber,
      DateTime startTime, DateTime endTime) {

    // Retrieve vehicle audit data

    List<VehicleAuditData> vehicleAuditDataList =
        vehicleAuditDataService.getVehicleAuditDataByVehicleNumberAndDateBetween(vehicleNumber,
            startTime, endTime);

    // Counts every fetched record, including ones later skipped as redundant or invalid.
    int actualDataPoints = vehicleAuditDataList.size();
    int invalidDataPoints = 0;
    int nullValuedDataPoints = 0;
    int zeroValuedDataPoints = 0;
    // Start values chosen so any positive non-zero reading replaces them; with no such reading
    // they are returned unchanged.
    double maximumFuelValue = Double.MIN_VALUE;
    double minimumFuelValue = Double.MAX_VALUE;
    double totalDistanceCovered = 0.f;
    double fluctuationScore = 0.f;

    // Compute rc smooth fuel value for each data point

    VehicleData previousVehicleData = null;
    VehicleData currentVehicleData = null;

    for (VehicleAuditData currentVehicleAuditData : vehicleAuditDataList) {

      // This result survives only when the point is redundant or invalid; the first-point and
      // valid branches overwrite it with a fresh VehicleData.
      currentVehicleData = dortavikVehicleService.getComputedVehicleData(previousVehicleData,
          currentVehicleAuditData);

      if (null == previousVehicleData) {
        // First data point
        currentVehicleData = new VehicleData(currentVehicleAuditData);
        currentVehicleData.setFuelSmooth(currentVehicleAuditData.getFuelValue());
        // With a PVT ignition status the engine state is inferred from speed: above 10 counts as
        // on, so speed 12 gives IGNON and speed 10 gives IGNOFF.
        if (EngineStatus.PVT != currentVehicleAuditData.getIgnStatus()) {
          currentVehicleData.setActualEngineStatus(currentVehicleAuditData.getIgnStatus());
        } else {
          if (10 < currentVehicleAuditData.getSpeed()) {
            currentVehicleData.setActualEngineStatus(EngineStatus.IGNON);
          } else {
            currentVehicleData.setActualEngineStatus(EngineStatus.IGNOFF);
          }
        }
      } else {

        // Measured against the last accepted point, not the last raw record, so skipped records do
        // not move the baseline.
        int deltaSeconds = Seconds
            .secondsBetween(previousVehicleData.getTimestamp(), currentVehicleAuditData.getDate())
            .getSeconds();

        // Data points with the same timestamp as the previous one are redundant
        if (0 != deltaSeconds) {

          double deltaDistance = 0;

          // Distance from the last accepted point to the current raw record.
          deltaDistance = DistanceUtils.distance(previousVehicleData, currentVehicleAuditData);

          /*
           * If distance covered is at least 2 km and more than 2 km per minute (120 km per hour)
           * then it is an invalid data point.
           */
          if (2 > deltaDistance || deltaDistance <= 2d * deltaSeconds / 60) {

            // Stationary only when nothing moved and both speeds are zero; such points reset the
            // smoothed fuel to the raw reading.
            boolean isStationary =
                0 == deltaDistance && 0 == previousVehicleData.getSpeed()
                    && 0 == currentVehicleAuditData.getSpeed();

            //NOTE: Cases when engine status not present
            EngineStatus actualEngineStatus = null;
            // A PVT status carries the previous point's engine state forward.
            if (EngineStatus.PVT != currentVehicleAuditData.getIgnStatus()) {
              actualEngineStatus = currentVehicleAuditData.getIgnStatus();
            } else {
              actualEngineStatus = previousVehicleData.getActualEngineStatus();
            }

            currentVehicleData = new VehicleData(currentVehicleAuditData);
            currentVehicleData.setDeltaDistance(deltaDistance);
            currentVehicleData.setDeltaSeconds(deltaSeconds);
            currentVehicleData.setStationary(isStationary);

            // Edge cases
            if ((isStationary) || (null == previousVehicleData.getFuel()
                || 15 < deltaSeconds / 60)) {
              // Integer division means gaps of 960 seconds or more reset smoothing: 959 s gives
              // 15, not above 15, while 960 s gives 16.
              currentVehicleData.setFuelSmooth(currentVehicleAuditData.getFuelValue());
            } else {

              // Exponential smoothing of the fuel value
              if (null != currentVehicleAuditData.getFuelValue()) {
                // Example: previous smoothed 100 and raw 80 give 0.25*80 + 0.75*100 = 95.
                currentVehicleData.setFuelSmooth(
                    0.25 * currentVehicleAuditData.getFuelValue()
                        + 0.75 * previousVehicleData.getFuelSmooth());
              } else {
                // Fuel null dropping
                currentVehicleData
                    .setFuelSmooth(previousVehicleData.getFuelSmooth() - deltaDistance / 4);
              }

            }

            // Statistics below cover only accepted points after the first; the first point never
            // adds to the null, zero, min or max counts.
            currentVehicleData.setActualEngineStatus(actualEngineStatus);

            // Start of stats calculation

            totalDistanceCovered += deltaDistance;

            // Min and max
            if (null == currentVehicleAuditData.getFuelValue()) {
              nullValuedDataPoints++;
            } else if (0 == currentVehicleAuditData.getFuelValue()) {
              zeroValuedDataPoints++;
            } else {
              if (currentVehicleAuditData.getFuelValue() > maximumFuelValue) {
                maximumFuelValue = currentVehicleAuditData.getFuelValue();
              }
              if (currentVehicleAuditData.getFuelValue() < minimumFuelValue) {
                minimumFuelValue = currentVehicleAuditData.getFuelValue();
              }
            }

          } else {
            // Invalid points keep the previous point as baseline. Example: 3 over 60 seconds
            // exceeds both 2 and 2*60/60 = 2, so it lands here; 3 over 120 seconds is under the
            // limit of 4 and is accepted.
            invalidDataPoints++;
          }
        }
      }

      // A null here means getComputedVehicleData returned nothing for a skipped point; the old
      // baseline is kept and the record logged.
      if (null != currentVehicleData) {
        previousVehicleData = currentVehicleData;
      } else {
        log.warn("Bad or redundant data {}", currentVehicleAuditData);
      }

    }

    List<VehicleAuditData> nullFilteredVehicleAuditDataList = new ArrayList<>();

    // Filters the full fetched list, so invalid and redundant records with a fuel value still feed
    // the auto-correlation score.
    for (VehicleAuditData vehicleAuditData : vehicleAuditDataList) {
      if (null != vehicleAuditData.getFuelValue()) {
        nullFilteredVehicleAuditDataList.add(vehicleAuditData);
      }
    }

    if (!nullFilteredVehicleAuditDataList.isEmpty()) {
      fluctuationScore = commonUtil.getFuelAutoCorrelationScore(nullFilteredVehicleAuditDataList);
    }

    // The id joins vehicle number, start and end millis, so the same vehicle and window always
    // produce the same id.
    return VehicleFuelSensorInfo.builder()
          .id(String.format("%s:%d:%d", vehicleNumber, startTime
                  .getMillis(), endTime.getMillis()))
                  .vehicleNumber(vehicleNumber)
                  .startTime(startTime)
                  .endTime(endTime)
                  .actualDataPoints(actualDataPoints)
                  .invalidDataPoints(invalidDataPoints)
                  .nullValuedDataPoints(nullValuedDataPoints)
                  .zeroValuedDataPoints(zeroValuedDataPoints)
                  .fluctuationScore(fluctuationScore)
                  .maximumFuelValue(maximumFuelValue)
                  .minimumFuelValue(minimumFuelValue)
                  .totalDistanceCovered(totalDistanceCovered).build();
  }

  /**
   * Method to compute fuel sensor stats on vehicle basis
   */
  @Loggable
  @Override
  public VehicleFuelSensorInfo generateVehicleFuelSensorInfo(Vehicle vehicle,
      DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType) {

    // Six extra days before the report start feed the calibration statistics; only later records
    // feed the report statistics.
    DateTime calibrationStartDateTime = startDateTime.minusDays(6);

    // Retrieve vehicle audit data
    List<VehicleAuditData> list = vehicleAuditDataService
        .getVehicleAuditDataByVehicleNumberAndDateBetween(vehicle.getVehicleNumber(),
            calibrationStartDateTime, endDateTime);

    int actualDataPoints = 0;
    // Calibration counters cover every fetched record; the uncalibrated ones below cover only the
    // report window.
    int calibratedActualDataPoints = list.size();
    int nullValuedDataPoints = 0;
    int calibratedNullValuedDataPoints = 0;
    int zeroValuedDataPoints = 0;
    int calibrateZeroValuedDataPoints = 0;
    double calibratedMaximumFuelValue = Double.MIN_VALUE;
    double calibratedMinimumFuelValue = Double.MAX_VALUE;
    double maximumFuelValue = Double.MIN_VALUE;
    double minimumFuelValue = Double.MAX_VALUE;

    double totalDistanceCovered = 0.0;
    double calibratedTotalDistanceCovered = 0.0;

    double actualTotalFuelConsumed = 0.0;
    double actualTotalDistanceCovered = 0.0;

    double fluctuationScore = 0.f;

    double nullValueScore = 0.0;
    double zeroValueScore = 0.0;

    // Counts of consecutive-reading jumps larger than 30 and 50, turned into percentages of report
    // points later.
    int extremeFluctuationThirtyLitresCount = 0;
    int extremeFluctuationFiftyLitresCount = 0;
    double extremeFluctuationThirtyLitresCountScore = 0.0;
    double extremeFluctuationFiftyLitresCountScore = 0.0;
    boolean isExtremeFluctuating = false;
    boolean isACRFluctuating = false;

    FuelSensorStatus fuelSensorStatus = null;

    List<VehicleAuditData> nullFilteredList = new ArrayList<>();

    // Compute calibration and report stats for each data point
    VehicleAuditData previousVehicleAuditData = null;

    for (VehicleAuditData currentVehicleAuditData : list) {

      double deltaDistance = 0.0;

      if (null != previousVehicleAuditData) {

        // The first record in the report window still gets its distance from the last calibration
        // record before it.
        deltaDistance = DistanceUtils.distance(previousVehicleAuditData, currentVehicleAuditData);
        calibratedTotalDistanceCovered += deltaDistance;

      }

      if (null == currentVehicleAuditData.getFuelValue()) {
        calibratedNullValuedDataPoints++;
      } else if (0 == currentVehicleAuditData.getFuelValue()) {
        calibrateZeroValuedDataPoints++;
      } else {
        // Zero readings are excluded from calibration min and max, while the report-window min and
        // max below include them.
        if (currentVehicleAuditData.getFuelValue() > calibratedMaximumFuelValue) {
          calibratedMaximumFuelValue = currentVehicleAuditData.getFuelValue();
        }
        if (currentVehicleAuditData.getFuelValue() < calibratedMinimumFuelValue) {
          calibratedMinimumFuelValue = currentVehicleAuditData.getFuelValue();
        }
      }

      // Data before the start time is only used for calibration
      if (currentVehicleAuditData.getDate().isAfter(startDateTime)) {

        actualDataPoints++;

        if (null == currentVehicleAuditData.getFuelValue()) {
          nullValuedDataPoints++;
        } else {

          if (currentVehicleAuditData.getFuelValue() > maximumFuelValue) {
            maximumFuelValue = currentVehicleAuditData.getFuelValue();
          }
          if (currentVehicleAuditData.getFuelValue() < minimumFuelValue) {
            minimumFuelValue = currentVehicleAuditData.getFuelValue();
          }

          if (0 == currentVehicleAuditData.getFuelValue()) {
            zeroValuedDataPoints++;
          }

          // Fuel deltas need both readings present; a null on either side adds no consumption,
          // distance or jump count.
          if (null != previousVehicleAuditData && null != previousVehicleAuditData.getFuelValue()) {

            double deltaFuelConsumed = previousVehicleAuditData.getFuelValue() - currentVehicleAuditData
                .getFuelValue();

            //Only drops in fuel level count as fuel consumed.
            if (deltaFuelConsumed > 0) {
              // Example: readings 120 then 100 add 20; 100 then 120 add nothing.
              actualTotalFuelConsumed += deltaFuelConsumed;
            }

            actualTotalDistanceCovered += deltaDistance;

            if (Math.abs(previousVehicleAuditData.getFuelValue() - currentVehicleAuditData.getFuelValue()) > 50) {
              // A jump above 50 also counts as above 30, so a 60 litre drop raises both counters.
              extremeFluctuationFiftyLitresCount++;
            }
            if (Math.abs(previousVehicleAuditData.getFuelValue() - currentVehicleAuditData.getFuelValue()) > 30) {
              extremeFluctuationThirtyLitresCount++;
            }

          }

          nullFilteredList.add(currentVehicleAuditData);
        }

        totalDistanceCovered += deltaDistance;

      }

      previousVehicleAuditData = currentVehicleAuditData;

    }

    // Example: auto-correlation 0.3 gives a score of 70; a negative value is clamped to 0 and
    // gives 100.
    if (!CollectionUtils.isEmpty(nullFilteredList)) {
      double fuelAutoCorrelationScore = commonUtil.getFuelAutoCorrelationScore(nullFilteredList);
      fuelAutoCorrelationScore =
          0 > fuelAutoCorrelationScore ? 0 : fuelAutoCorrelationScore;
      fluctuationScore = ((1 - fuelAutoCorrelationScore) * 100);
    }

    // With no report-window points all scores stay 0 and neither fluctuation flag is set.
    if (0 < actualDataPoints) {

      // Example: 250 null readings out of 1000 report points give 25, above the null-dropping
      // threshold of 20.
      nullValueScore = (double) nullValuedDataPoints / actualDataPoints * 100;
      zeroValueScore = (double) zeroValuedDataPoints / actualDataPoints * 100;
      extremeFluctuationThirtyLitresCountScore =
          (double)extremeFluctuationThirtyLitresCount / actualDataPoints * 100;
      extremeFluctuationFiftyLitresCountScore =
          (double)extremeFluctuationFiftyLitresCount / actualDataPoints * 100;
      // Both rates must exceed their limits: with 1000 points, 2 jumps over 50 give 0.2 and 3
      // jumps over 30 give 0.3, so the flag is set.
      if(extremeFluctuationFiftyLitresCountScore > 0.1 && extremeFluctuationThirtyLitresCountScore > 0.2){
        isExtremeFluctuating = true;
      }
      // Needs a low auto-correlation and a report-window spread above 7, so a flat but noisy
      // sensor is not flagged.
      if(fluctuationScore > 60 && (maximumFuelValue - minimumFuelValue) > 7){
        isACRFluctuating = true;
      }

    }

    /*
    Logic to calculate calibration status
     */

    if(FuelSensorStatus.NOT_INSTALLED == vehicle.getFuelSensorStatus() && 0 == calibratedActualDataPoints){
      // NOT_INSTALLED is kept only when the vehicle already carries it and no record exists at
      // all, including the calibration days.
      fuelSensorStatus = FuelSensorStatus.NOT_INSTALLED;
    }
    // If data is less than 250kms or less than 250 points in the calibration period then insufficient data to classify
    else if (250 > calibratedTotalDistanceCovered || 250 > calibratedActualDataPoints) {
      // Either 250 calibration records or 250 units of calibration distance being missing is
      // enough to stop here.
      fuelSensorStatus = FuelSensorStatus.INSUFFICIENT_DATA_TO_CLASSIFY;
    } else {

      double minimumDistance;

      switch (vehicle.getVehicleType()) {
        case Constants.TYPE_22:
          // Reefer variants and type 32 or 40 need less distance than types 22 and 24; unknown
          // types fall back to 1200.
          minimumDistance = 1800;
          break;
        case Constants.TYPE_24:
          minimumDistance = 1800;
          break;
        case Constants.TYPE_32:
          minimumDistance = 1200;
          break;
        case Constants.TYPE_40:
          minimumDistance = 1200;
          break;
        case Constants.TYPE_22_REEFER:
          minimumDistance = 1500;
          break;
        case Constants.TYPE_24_REEFER:
          minimumDistance = 1500;
          break;
        case Constants.TYPE_32_REEFER:
          minimumDistance = 1000;
          break;
        default:
          minimumDistance = 1200;
          break;
      }

      double minimumFuelConsumed = 300;

      double fuelConsumed = 0;

      // Mileage is computed over the same calibration window as the statistics above.
      VehicleMileageInfo vehicleMileageInfo = vehicleMileageInfoService
          .generateVehicleMileageInfo(vehicle, calibrationStartDateTime, endDateTime);

      if (null != vehicleMileageInfo && null != vehicleMileageInfo.getFuelConsumed()) {
        // A missing mileage result leaves fuelConsumed at 0, which is below the 300 threshold.
        fuelConsumed = vehicleMileageInfo.getFuelConsumed();
      }

      /*
      Not calibrated when the fuel values stay below 355 or above 345 while there are more than 1000 valid
      points, enough distance and less fuel consumed than the minimum, or when the vehicle moved without any
      fuel being consumed.
       */

      if (((355 > calibratedMaximumFuelValue || 345 < calibratedMinimumFuelValue)

          && ((1000 <
          (calibratedActualDataPoints - calibratedNullValuedDataPoints - calibrateZeroValuedDataPoints))
          && (minimumDistance <= calibratedTotalDistanceCovered) && fuelConsumed <
          minimumFuelConsumed))

          || (actualTotalDistanceCovered > 10 && actualTotalFuelConsumed == 0)) {

        // Example: calibration readings all between 200 and 300 keep the maximum under 355, so
        // with 1200 valid points, enough distance and 150 consumed the sensor is NOT_CALIBRATED.
        fuelSensorStatus = FuelSensorStatus.NOT_CALIBRATED;

      } else {

        //if 20% of data points are null then null dropping condition.
        if (20 < nullValueScore) {
          // Checks run in order, so a vehicle that is both null-dropping and fluctuating reports
          // NULL_DROPPING.
          fuelSensorStatus = FuelSensorStatus.NULL_DROPPING;
        }
        //if 10% of data points are zero then zero dropping condition.
        else {
          if (10 < zeroValueScore) {
            fuelSensorStatus = FuelSensorStatus.ZERO_DROPPING;
          } else {
            /*
            Fluctuating when the fluctuation score is above 60 and max - min of fuel differs by more than 7,
            or when jumps of 50L and 30L exceed 0.1% and 0.2% of the data points.
             */
            if(isACRFluctuating || isExtremeFluctuating){
              fuelSensorStatus = FuelSensorStatus.FLUCTUATING;
            } else {
              fuelSensorStatus = FuelSensorStatus.WORKING;
            }
          }
        }

      }

    }

    // Min and max returned are the calibration-window ones, set to null when no positive non-zero
    // reading replaced the start values.
    return VehicleFuelSensorInfo.builder()
          .id(String.format("%s:%d:%d", vehicle.getVehicleNumber(), startDateTime
              .getMillis(), endDateTime.getMillis()))
          .vehicleNumber(vehicle.getVehicleNumber())
          .startTime(startDateTime)
          .endTime(endDateTime)
          .actualDataPoints(actualDataPoints)
          .nullValuedDataPoints(nullValuedDataPoints)
          .zeroValuedDataPoints(zeroValuedDataPoints)
          .nullValueScore(CommonUtils.round(nullValueScore))
          .zeroValueScore(CommonUtils.round(zeroValueScore))
          .fluctuationScore(CommonUtils.round(fluctuationScore))
          .maximumFuelValue(calibratedMaximumFuelValue == Double.MIN_VALUE ? null
              : calibratedMaximumFuelValue)
          .minimumFuelValue(calibratedMinimumFuelValue == Double.MAX_VALUE ? null
              : calibratedMinimumFuelValue)
          .totalDistanceCovered(
              CommonUtils.round(totalDistanceCovered)).fuelReportType(fuelReportType)
          .fuelSensorStatus(fuelSensorStatus).build();
  }

  @Override
  public List<VehicleFuelSensorInfo> generateVehicleFuelSensorInfos(DateTime startTime,
      DateTime endTime) {
    // Defaults the report type to ADHOC.
    return generateVehicleFuelSensorInfos(startTime, endTime, FuelReportType.ADHOC);
  }

  /**
   * Method to compute the fuel sensor status for all active vehicles
   */
  @Override
  public List<VehicleFuelSensorInfo> generateVehicleFuelSensorInfos(DateTime startTime,
      DateTime endTime, FuelReportType fuelReportType) {
    List<VehicleFuelSensorInfo> list = new ArrayList<>();
    List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
    List<UpdateFuelSensorStatusDTO> updateFuelSensorStatusDTOS = new ArrayList<>();
    // Only drives the progress log.
    int counter = 1;

    for (Vehicle vehicle : vehicles) {

      log.info("[FUEL SENSOR STATUS] {} Counter:{}/{}", vehicle.getVehicleNumber(), counter++,
          vehicles.size());

      VehicleFuelSensorInfo vehicleFuelSensorInfo = generateVehicleFuelSensorInfo(vehicle,
          startTime, endTime, fuelReportType);

      // Any classified status is pushed to the asset service, whatever the vehicle currently has.
      if (FuelSensorStatus.INSUFFICIENT_DATA_TO_CLASSIFY != vehicleFuelSensorInfo
          .getFuelSensorStatus()) {
        updateFuelSensorStatusDTOS.add(
            getFuelSensorStatusUpdateDTO(vehicle.getVehicleNumber(),
                vehicleFuelSensorInfo.getFuelSensorStatus()));
      } else if ((FuelSensorStatus.WORKING == vehicle.getFuelSensorStatus()) || (
          FuelSensorStatus.NOT_INSTALLED == vehicle.getFuelSensorStatus())) {
        // An insufficient result overwrites only a stored WORKING or NOT_INSTALLED status; other
        // stored statuses are left alone.
        updateFuelSensorStatusDTOS.add(
            getFuelSensorStatusUpdateDTO(vehicle.getVehicleNumber(),
                FuelSensorStatus.INSUFFICIENT_DATA_TO_CLASSIFY));
      }
      // Every result is kept for saving, including insufficient ones that sent no status update.
      list.add(vehicleFuelSensorInfo);
    }
    log.info("Data to update is {}", updateFuelSensorStatusDTOS.toString());
    // Status updates go out in one batch after all vehicles are scored, before the results are
    // saved to Mongo.
    assetService.saveVehicleFuelSensorStatus(updateFuelSensorStatusDTOS);
    vehicleFuelSensorInfoMongoRepository.save(list);
    return list;
  }

  /**
   * Sends the status as its enum constant name.
   */
  private UpdateFuelSensorStatusDTO getFuelSensorStatusUpdateDTO(String vehicleNumber,
      FuelSensorStatus fuelSensorStatus) {
    return new UpdateFuelSensorStatusDTO(vehicleNumber, fuelSensorStatus.name());
  }


  @Override
  public List<VehicleFuelSensorInfo> getVehicleFuelSensorInfos(DateTime startTime, DateTime endTime,
      FuelReportType fuelReportType) {
    // Returns saved results whose window lies inside the given range and whose report type
    // matches.
    return vehicleFuelSensorInfoMongoRepository
        .findByStartTimeGreaterThanEqualAndEndTimeLessThanEqualAndFuelReportType(startTime, endTime
            , fuelReportType);
  }

  @Override
  public List<VehicleFuelSensorInfo> getAggregatedVehicleFuelSensorInfos(DateTime startTime,
      DateTime endTime, FuelReportType fuelReportType) {

    List<VehicleFuelSensorInfo> list = getVehicleFuelSensorInfos(startTime, endTime, fuelReportType);

    // Keyed by vehicle number so repeated windows for one vehicle fold into a single result, in
    // list order.
    Map<String, VehicleFuelSensorInfo> map = new HashMap<>();

    for (VehicleFuelSensorInfo vehicleFuelSensorInfo : list) {
      if (map.containsKey(vehicleFuelSensorInfo.getVehicleNumber())) {
        VehicleFuelSensorInfo existingVehicleFuelSensorInfo = map
            .get(vehicleFuelSensorInfo.getVehicleNumber());
        map.put(vehicleFuelSensorInfo.getVehicleNumber(),
            reduceVehicleFuelSensorInfo(existingVehicleFuelSensorInfo, vehicleFuelSensorInfo));
      } else {
        map.put(vehicleFuelSensorInfo.getVehicleNumber(), vehicleFuelSensorInfo);
      }
    }

    List<VehicleFuelSensorInfo> resultVehicleFuelSensorInfoList = new ArrayList<>();

    for (VehicleFuelSensorInfo vehicleFuelSensorInfo : map.values()) {
      // A ticket URL is added only when a ticket exists for the result's event id.
      if (ticketClient.ticketExists(vehicleFuelSensorInfo.getEventId())) {
        vehicleFuelSensorInfo
            .setTicketURL(ticketClient.findTicket(vehicleFuelSensorInfo.getEventId()).getTicketURL()
        );
      }
      resultVehicleFuelSensorInfoList.add(vehicleFuelSensorInfo);
    }
    return resultVehicleFuelSensorInfoList;
  }

  /**
   * Merges two results for one vehicle into a window spanning both, recomputing the percentage
   * scores from the summed counts.
   */
  private VehicleFuelSensorInfo reduceVehicleFuelSensorInfo(VehicleFuelSensorInfo a,
      VehicleFuelSensorInfo b) {

    int actualDataPoints = a.getActualDataPoints() + b.getActualDataPoints();
    int nullValuedDataPoints = a.getNullValuedDataPoints() + b.getNullValuedDataPoints();
    int zeroValuedDataPoints = a.getZeroValuedDataPoints() + b.getZeroValuedDataPoints();
    // Null-aware: a null on one side yields the other side, so null survives only when both are
    // null.
    Double maximumFuelValue =
        null == a.getMaximumFuelValue() ? b.getMaximumFuelValue() : null == b.getMaximumFuelValue()
            ? a.getMaximumFuelValue()
            : a.getMaximumFuelValue() > b.getMaximumFuelValue() ? a.getMaximumFuelValue()
                : b.getMaximumFuelValue();
    Double minimumFuelValue =
        null == a.getMinimumFuelValue() ? b.getMinimumFuelValue() : null == b.getMinimumFuelValue()
            ? a.getMinimumFuelValue()
            : a.getMinimumFuelValue() < b.getMinimumFuelValue() ? a.getMinimumFuelValue()
                : b.getMinimumFuelValue();
    double totalDistanceCovered = a.getTotalDistanceCovered() + b.getTotalDistanceCovered();

    //Weighted average
    double fluctuationScore =
        0 < actualDataPoints ? (a.getFluctuationScore() * a.getActualDataPoints()
            + b.getFluctuationScore() * b.getActualDataPoints()) / actualDataPoints : 0;
    double nullValueScore = 0 < actualDataPoints ? (double) nullValuedDataPoints / actualDataPoints * 100 : 0;
    double zeroValueScore = 0 < actualDataPoints ? (double) zeroValuedDataPoints / actualDataPoints * 100 : 0;

    // Status comes from the result with the later start; equal starts take b's status.
    FuelSensorStatus fuelSensorStatus =
        a.getStartTime().isAfter(b.getStartTime()) ? a.getFuelSensorStatus()
            : b.getFuelSensorStatus();

    // The report type is taken from a, and the id is not set on the merged result.
    return VehicleFuelSensorInfo.builder()
        .vehicleNumber(a.getVehicleNumber())
        .startTime(a.getStartTime().isBefore(b.getStartTime()) ? a.getStartTime() : b.getStartTime())
        .endTime(a.getEndTime().isAfter(b.getEndTime()) ? a.getEndTime() : b.getEndTime())
        .actualDataPoints(actualDataPoints)
        .nullValuedDataPoints(nullValuedDataPoints)
        .zeroValuedDataPoints(zeroValuedDataPoints)
        .nullValueScore(CommonUtils.round(nullValueScore))
        .zeroValueScore(CommonUtils.round(zeroValueScore))
        .fluctuationScore(CommonUtils.round(fluctuationScore))
        .maximumFuelValue(maximumFuelValue)
        .minimumFuelValue(minimumFuelValue)
        .totalDistanceCovered(CommonUtils.round(totalDistanceCovered))
        .fuelReportType(a.getFuelReportType())
        .fuelSensorStatus(fuelSensorStatus)
        .build();
  }

}
