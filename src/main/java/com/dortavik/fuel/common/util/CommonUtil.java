package com.dortavik.fuel.common.util;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.service.VehicleAuditDataService;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.fuel.common.enums.Direction;
import com.dortavik.fuel.common.model.pojo.MovingAverageInfo;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;
import com.dortavik.fuel.common.service.VehicleMileageInfoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class CommonUtil {

  private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

  @Autowired private VehicleAuditDataService vehicleAuditDataService;

  @Autowired private VehicleMileageInfoService vehicleMileageInfoService;

  @Autowired private VehicleFillingInfoService vehicleFillingInfoService;

  /**
   * This method gets the common sanitized VAD list for the vehicle which is used for vehicle
   * mileage and anomaly detection.
   *
   * @param vehicleNumber
   * @param startDate
   * @param endDate
   * @return
   */
  public List<VehicleAuditData> getSanitizedVehicleAuditDataList(
      String vehicleNumber, DateTime startDate, DateTime endDate) {

    return vehicleAuditDataService.sanitizeVehicleAuditDataSequence(
        vehicleAuditDataService.getVehicleAuditDataByVehicleNumberAndDateBetween(
            vehicleNumber, startDate, endDate));
  }

  /**
   * This methods gets highly sanitized VAD sequence by removing outliers.
   *
   * @param vehicleAuditDataList
   * @return final
   */
  public List<VehicleAuditData> getScreenedVehicleAuditDataList(
      List<VehicleAuditData> vehicleAuditDataList) {

    List<VehicleAuditData> finalFilteredVehicleAuditDataList = new ArrayList<>();

    // Filter 0 & null fuel values
    List<VehicleAuditData> nullAndZeroFilteredVehicleAuditDataList = new ArrayList<>();
    for (VehicleAuditData vehicleAuditData : vehicleAuditDataList) {
      // Drops null and exactly-zero readings; if none remain, an empty list is returned.
      if (null != vehicleAuditData.getFuelValue() && 0.0 != vehicleAuditData.getFuelValue()) {
        nullAndZeroFilteredVehicleAuditDataList.add(vehicleAuditData);
      }
    }

    if (!CollectionUtils.isEmpty(nullAndZeroFilteredVehicleAuditDataList)) {
      // Outlier filtering

      List<VehicleAuditData> vRemovedVehicleAuditDataList = new ArrayList<>();
      vRemovedVehicleAuditDataList.add(nullAndZeroFilteredVehicleAuditDataList.get(0));

      VehicleAuditData previousDataPoint = nullAndZeroFilteredVehicleAuditDataList.get(0);
      // The first and last filtered points are never screened; they are added before and after
      // this loop.
      for (int i = 1; i < nullAndZeroFilteredVehicleAuditDataList.size() - 1; i++) {
        VehicleAuditData currentDataPoint = nullAndZeroFilteredVehicleAuditDataList.get(i);

        double deltaDistance = DistanceUtils.distance(previousDataPoint, currentDataPoint);
        // Expected fuel falls by a quarter of the distance from the last kept point, floored at 0.
        // For example, 100 fuel and 40 distance give 90, so readings outside 75 to 105 trigger the
        // spike check.
        double expectedFuelValue = previousDataPoint.getFuelValue() - (deltaDistance / 4.0);
        expectedFuelValue = 0.0 > expectedFuelValue ? 0.0 : expectedFuelValue;

        if (currentDataPoint.getFuelValue() < (expectedFuelValue - 15.0)
            || currentDataPoint.getFuelValue() > (expectedFuelValue + 15.0)) {
          // sudden change

          /** check for high fluctuation and allow if present */
          MovingAverageInfo movingAverageInfo =
              generateMovingAverageInfoForZone(
                  nullAndZeroFilteredVehicleAuditDataList, i - 1, i + 1, 15, 0);

          // The windows reach up to 15 minutes on each side of point i, with no inner padding. The
          // product is negative only when the point lies above both window averages or below both,
          // i.e. a spike rather than a step between two levels. A value equal to either average
          // gives zero and is not an outlier.
          boolean isOutlier =
              (movingAverageInfo.getMovingAverageStartFuelAverage()
                      - currentDataPoint.getFuelValue())
                      * (currentDataPoint.getFuelValue()
                          - movingAverageInfo.getMovingAverageEndFuelAverage())
                  < 0.0;

          // A spike is still kept when it is within 5 of the end-window average, so a point that
          // already matches the level after it survives.
          if (isOutlier && !(5.0 > Math.abs(currentDataPoint.getFuelValue() - movingAverageInfo.getMovingAverageEndFuelAverage()))) {

            log.warn(
                "Screening high fluctuating point for vehicle {}, time {}, expected {}, actual {}",
                currentDataPoint.getVehicleNumber(),
                currentDataPoint.getDate(),
                expectedFuelValue,
                currentDataPoint.getFuelValue());
            continue;
          }
        }
        vRemovedVehicleAuditDataList.add(currentDataPoint);
        // Only kept points become the reference, so a screened spike does not shift the
        // expectation for the next point.
        previousDataPoint = currentDataPoint;
      }

      // A single point is already in as the first one.
      if (1 < nullAndZeroFilteredVehicleAuditDataList.size()) {
        vRemovedVehicleAuditDataList.add(
            nullAndZeroFilteredVehicleAuditDataList.get(
                nullAndZeroFilteredVehicleAuditDataList.size() - 1));
      }
      finalFilteredVehicleAuditDataList = vRemovedVehicleAuditDataList;
    }

    return finalFilteredVehicleAuditDataList;
  }

  public int moveByMinutes(
      List<VehicleAuditData> list,
      int terminalIndex,
      int minutes,
      Direction direction,
      int zoneStartIndex,
      int zoneEndIndex) {

    int movingIndex = terminalIndex + (direction.getModifier());
    // The bounds checks come first, so list.get is only called inside [zoneStartIndex,
    // zoneEndIndex]. The walk stops at the first point at least minutes away, and the step back
    // returns the last index still inside. With minutes 0 the terminal index itself is returned.
    while (zoneStartIndex <= movingIndex
        && zoneEndIndex >= movingIndex
        && minutes
            > Math.abs(
                Minutes.minutesBetween(
                        list.get(movingIndex).getDate(), list.get(terminalIndex).getDate())
                    .getMinutes())) {
      movingIndex += direction.getModifier();
    }
    movingIndex -= direction.getModifier();

    return (movingIndex);
  }

  public int moveBySeconds(
      List<VehicleAuditData> list,
      int terminalIndex,
      int seconds,
      Direction direction,
      int zoneStartIndex,
      int zoneEndIndex) {

    int movingIndex = terminalIndex + (direction.getModifier());
    // Same walk as moveByMinutes but in seconds and inclusive: a point exactly seconds away is
    // still taken.
    while (zoneStartIndex <= movingIndex
        && zoneEndIndex >= movingIndex
        && seconds
            >= Math.abs(
                Seconds.secondsBetween(
                        list.get(movingIndex).getDate(), list.get(terminalIndex).getDate())
                    .getSeconds())) {
      movingIndex += direction.getModifier();
    }
    movingIndex -= direction.getModifier();

    return (movingIndex);
  }

  /**
   * This method used to detect the single point & small zone spikes in a zone. It will decide the
   * correction by comparing the average fuel beside the terminal point with the compared point.
   *
   * @param list
   * @param terminalIndex
   * @param direction
   * @param compareIndex
   * @param zoneStartIndex
   * @param zoneEndIndex
   * @param paddingMinutes
   * @param pilferageCorrectionMultiplier
   * @param spikeThresholdFuel
   * @return
   */
  public boolean isSpikeZone(
      List<VehicleAuditData> list,
      int terminalIndex,
      Direction direction,
      int compareIndex,
      int zoneStartIndex,
      int zoneEndIndex,
      int paddingMinutes,
      int pilferageCorrectionMultiplier,
      double spikeThresholdFuel) {

    int avgIndex = terminalIndex + (direction.getModifier());

    double totalFuel = 0.0;
    while (zoneStartIndex <= avgIndex
        && zoneEndIndex >= avgIndex
        && paddingMinutes
            > Math.abs(
                Minutes.minutesBetween(
                        list.get(avgIndex).getDate(), list.get(terminalIndex).getDate())
                    .getMinutes())) {
      totalFuel += list.get(avgIndex).getFuelValue();
      avgIndex += direction.getModifier();
    }
    avgIndex -= direction.getModifier();

    // No neighbouring point was within paddingMinutes, so there is nothing to compare and the zone
    // is not a spike.
    if (avgIndex != terminalIndex) {
      // Averages only the points beside the terminal, not the terminal itself.
      double avgFuel = totalFuel / (avgIndex - terminalIndex) * (direction.getModifier());

      // LEFT flags a spike when the scaled gap between the average and the compared point exceeds
      // the threshold; RIGHT flags one when it is below the threshold.
      if (Direction.LEFT == direction) {
        if (spikeThresholdFuel < ((avgFuel - list.get(compareIndex).getFuelValue())
            * pilferageCorrectionMultiplier)) {
          return true;
        }
      } else if (Direction.RIGHT == direction) {
        if (spikeThresholdFuel
            > ((avgFuel - list.get(compareIndex).getFuelValue()) * pilferageCorrectionMultiplier)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * This method returns population details of moving average.
   *
   * @param list
   * @param zoneStartIndex
   * @param zoneEndIndex
   * @param outerPadding
   * @param innerPadding
   * @return
   */
  public MovingAverageInfo generateMovingAverageInfoForZone(
      List<VehicleAuditData> list,
      int zoneStartIndex,
      int zoneEndIndex,
      int outerPadding,
      int innerPadding) {

    VehicleAuditData zoneStartPoint = list.get(zoneStartIndex);
    VehicleAuditData zoneEndPoint = list.get(zoneEndIndex);

    int movingAverageStartStartIndex = zoneStartIndex - 1;
    int movingAverageEndEndIndex = zoneEndIndex + 1;

    double movingAverageStartFuelTotal = 0.0;
    double movingAverageEndFuelTotal = 0.0;

    // Grows the start window leftward while points are under outerPadding minutes before the zone
    // start and moving (speed above 0); a stationary point ends it. The times are compared without
    // abs, so dates are expected in ascending order. Index 0 can be included.
    while (0 <= movingAverageStartStartIndex
        && outerPadding
            > Minutes.minutesBetween(
                    list.get(movingAverageStartStartIndex).getDate(), zoneStartPoint.getDate())
                .getMinutes()
        && 0.0 < list.get(movingAverageStartStartIndex).getSpeed()) {
      movingAverageStartStartIndex--;
    }
    // Steps back to the last accepted point; if none was accepted this is zoneStartIndex again.
    ++movingAverageStartStartIndex;

    while (list.size() > movingAverageEndEndIndex
        && outerPadding
            > Minutes.minutesBetween(
                    zoneEndPoint.getDate(), list.get(movingAverageEndEndIndex).getDate())
                .getMinutes()
        && 0.0 < list.get(movingAverageEndEndIndex).getSpeed()) {
      movingAverageEndEndIndex++;
    }
    // Same for the end side.
    --movingAverageEndEndIndex;

    // --------------------- Timing Expansion ----------------------- //
    int startWindowSeconds =
        Seconds.secondsBetween(
                list.get(movingAverageStartStartIndex).getDate(), zoneStartPoint.getDate())
            .getSeconds();
    int endWindowSeconds =
        Seconds.secondsBetween(zoneEndPoint.getDate(), list.get(movingAverageEndEndIndex).getDate())
            .getSeconds();

    // Recomputes the outer index of the longer side from the shorter side's span in seconds, so
    // both windows cover about the same time. For example, startWindowSeconds = 300 and
    // endWindowSeconds = 600 limit the end window to points within 300 s of the zone end. If one
    // side found no points its span is 0, and the other side shrinks to points sharing its zone
    // point's timestamp.
    if (startWindowSeconds < endWindowSeconds) {
      // Expand End Index
      movingAverageEndEndIndex =
          moveBySeconds(list, zoneEndIndex, startWindowSeconds, Direction.RIGHT, 0, list.size() - 1);
    } else if (endWindowSeconds < startWindowSeconds) {
      // Expand Start Index
      movingAverageStartStartIndex =
          moveBySeconds(list, zoneStartIndex, endWindowSeconds, Direction.LEFT, 0, list.size() - 1);
    }
    // --------------------- Timing Expansion ----------------------- //

    // --------------------- Inner Padding ----------------------- //
    int movingAverageStartEndIndex =
        moveByMinutes(list, zoneStartIndex, innerPadding, Direction.RIGHT, zoneStartIndex, zoneEndIndex);
    // With innerPadding 0 both calls return their own terminal index, so the start window ends at
    // the zone start point and the end window begins at the zone end point.
    int movingAverageEndStartIndex =
        moveByMinutes(list, zoneEndIndex, innerPadding, Direction.LEFT, zoneStartIndex, zoneEndIndex);
    // --------------------- Inner Padding ----------------------- //

    for (int j = movingAverageStartStartIndex; j <= movingAverageStartEndIndex; j++) {
      movingAverageStartFuelTotal += list.get(j).getFuelValue();
    }

    for (int j = movingAverageEndStartIndex; j <= movingAverageEndEndIndex; j++) {
      movingAverageEndFuelTotal += list.get(j).getFuelValue();
    }

    double movingAverageStartFuelAverage;
    double movingAverageEndFuelAverage;

    // An average needs at least two window points; otherwise the zone point's fuel is used, while
    // the total still holds what was summed.
    if (movingAverageStartStartIndex < movingAverageStartEndIndex) {
      movingAverageStartFuelAverage =
          movingAverageStartFuelTotal
              / ((movingAverageStartEndIndex - movingAverageStartStartIndex) + 1);
    } else {
      // movingAverageStart does not exist, so considering zoneStartPoint
      movingAverageStartFuelAverage = zoneStartPoint.getFuelValue();
    }

    if (movingAverageEndStartIndex < movingAverageEndEndIndex) {
      movingAverageEndFuelAverage =
          movingAverageEndFuelTotal
              / ((movingAverageEndEndIndex - movingAverageEndStartIndex) + 1);
    } else {
      // movingAverageEnd does not exist, so considering zoneEndPoint
      movingAverageEndFuelAverage = zoneEndPoint.getFuelValue();
    }

    // Distance between the middle points of the two windows, using integer midpoints.
    double zoneDistance =
        DistanceUtils.distance(
            list.get((movingAverageStartStartIndex + movingAverageStartEndIndex) / 2),
            list.get((movingAverageEndStartIndex + movingAverageEndEndIndex) / 2));

    return MovingAverageInfo.builder()
        .movingAverageStartStartIndex(movingAverageStartStartIndex)
        .movingAverageStartEndIndex(movingAverageStartEndIndex)
        .movingAverageEndStartIndex(movingAverageEndStartIndex)
        .movingAverageEndEndIndex(movingAverageEndEndIndex)
        .movingAverageStartFuelTotal(movingAverageStartFuelTotal)
        .movingAverageEndFuelTotal(movingAverageEndFuelTotal)
        .movingAverageStartFuelAverage(movingAverageStartFuelAverage)
        .movingAverageEndFuelAverage(movingAverageEndFuelAverage)
        .zoneDistance(zoneDistance)
        .build();
  }


  /**
   * This method calculates final score of fuel correlation
   * @param list
   * @return autoCorrelationScore
   */
  public Double getFuelAutoCorrelationScore(List<VehicleAuditData> list) {
    if(!list.isEmpty()){
      double[] autoCorrelation = new double[4];
      // Lags 1 to 4, each a correlation of the series with itself shifted by r.
      for (int r=1; r<=4; r++) {
        double fuelSumNormal = 0.0;
        double fuelSumLag = 0.0;
        for (int i=0; i< list.size() - r; i++) {
          fuelSumNormal += list.get(i).getFuelValue();
          fuelSumLag += list.get(i+r).getFuelValue();
        }
        double averageFuelNormal = fuelSumNormal / (list.size() - r);
        double averageFuelLag = fuelSumLag / (list.size() - r);

        double numeratorSum = 0.0;
        double sigmaSumNormal = 0.0;
        double sigmaSumLag = 0.0;
        for (int i=0; i< list.size() - r; i++) {
          numeratorSum += (list.get(i).getFuelValue() - averageFuelNormal) * (list.get(i+r).getFuelValue() - averageFuelLag);
          sigmaSumNormal += Math.pow(list.get(i).getFuelValue() - averageFuelNormal, 2);
          sigmaSumLag += Math.pow(list.get(i+r).getFuelValue() - averageFuelLag, 2);
        }

        // A constant series, or a lag at or beyond the list length (no pairs), counts as
        // correlation 1.0 instead of dividing by zero.
        if(0.0 == sigmaSumNormal || 0.0 == sigmaSumLag) {
          autoCorrelation[r - 1] = 1.0;
        } else {
          autoCorrelation[r - 1] =
              numeratorSum / (Math.sqrt(sigmaSumNormal)
                  * Math.sqrt(sigmaSumLag));
        }
      }

      double avgAutoCorrelation = (autoCorrelation[0] + autoCorrelation[1] + autoCorrelation[2] + autoCorrelation[3])/4.0;
      // Maps the mean correlation a through (e^(5a) - 1) / (e^5 - 1): a = 1 gives 1, a = 0 gives
      // 0, a = 0.5 gives about 0.076 and a = -1 about -0.007, so only strong correlation scores
      // high.
      return (Math.exp(5 * avgAutoCorrelation) - 1.0) / (Math.exp(5)-1);
    }
    // Empty input gives null, not 0.
    return null;
  }

  /**
   * give Lower Upper Operated (LU) values
   * @param list
   * @return
   */
  public double[] giveLU(List<VehicleAuditData> list) {

    // Fewer than three points give null. With three or four points the loops do not run and the
    // result holds the input values unchanged.
    if (list.size() > 2) {

      double[] lOperatedFuelValues = new double[list.size()];
      double[] lUOperatedFuelValues = new double[list.size()];

      // We are duplicating boundary values as boundary conditions
      lUOperatedFuelValues[0] = lOperatedFuelValues[0] = list.get(0).getFuelValue();
      lUOperatedFuelValues[1] = lOperatedFuelValues[1] = list.get(1).getFuelValue();

      // The two points at each end are copied as they are, because the three-wide windows below
      // need two neighbours on each side.
      lUOperatedFuelValues[list.size()-1] = lOperatedFuelValues[list.size()-1] = list.get(list.size()-1).getFuelValue();
      lUOperatedFuelValues[list.size()-2] = lOperatedFuelValues[list.size()-2] = list.get(list.size()-2).getFuelValue();

      /** Max Min Operation */
      for (int i=2; i<list.size()-2; i++) {

        // We do min operation
        double min1 = myMin(list.get(i-2).getFuelValue(), list.get(i-1).getFuelValue(),
            list.get(i).getFuelValue());
        // Taking the max of the three mins removes upward pulses up to two points wide: 50, 50,
        // 80, 80, 50, 50 becomes all 50, while a three-point plateau survives.
        double min2 = myMin(list.get(i-1).getFuelValue(),
            list.get(i).getFuelValue(), list.get(i + 1).getFuelValue());
        double min3 = myMin(list.get(i).getFuelValue(),
            list.get(i + 1).getFuelValue(), list.get(i + 2).getFuelValue());

        // We do max operation
        lOperatedFuelValues[i] = myMax(min1, min2, min3);
      }

      /** Min Max Operation */
      for (int i=2; i<lOperatedFuelValues.length-2; i++) {

        // We do max operation
        double max1 = myMax(lOperatedFuelValues[i-2], lOperatedFuelValues[i-1],
            lOperatedFuelValues[i]);
        // This pass reads the first pass's output, so dips up to two points wide are filled after
        // spikes are cut; swapping the passes changes the result.
        double max2 = myMax(lOperatedFuelValues[i-1],
            lOperatedFuelValues[i], lOperatedFuelValues[i + 1]);
        double max3 = myMax(lOperatedFuelValues[i],
            lOperatedFuelValues[i + 1], lOperatedFuelValues[i + 2]);

        // We do min operation
        lUOperatedFuelValues[i] = myMin(max1, max2, max3);
      }

      return lUOperatedFuelValues;
    }
    return null;
  }


  /**
   * returns minimum of 3 double values
   * @param a
   * @param b
   * @param c
   * @return d
   */
  public double myMin(double a, double b, double c) {
    return a < b ? (a < c ? a : c) : (b < c ? b : c);
  }

  /**
   * returns minimum of 3 integer values
   * @param a
   * @param b
   * @param c
   * @return d
   */
  public int myMin(int a, int b, int c) {
    return a < b ? (a < c ? a : c) : (b < c ? b : c);
  }

  /**
   * returns maximum of 3 values
   * @param a
   * @param b
   * @param c
   * @return d
   */
  public double myMax(double a, double b, double c) {
    return a > b ? (a > c ? a : c) : (b > c ? b : c);
  }


  /**
   * returns median of points in delta region both sides
   * @param list
   * @param index
   * @param deltaMinutes
   * @return median of fuel values
   */
  public double getLocalMedianFuel(List<VehicleAuditData> list, int index, int deltaMinutes) {

    int startIndex = moveByMinutes(
        list, index, deltaMinutes, Direction.LEFT, 0, list.size() - 1);
    int endIndex = moveByMinutes(
        list, index, deltaMinutes, Direction.RIGHT, 0, list.size() - 1);
    // The window always includes index itself, so size is at least 1.
    int size = endIndex - startIndex + 1;
    double[] fuelValues = new double[size];
    for(int i=0; i<size; i++){
      fuelValues[i] = list.get(startIndex + i).getFuelValue();
    }

    Arrays.sort(fuelValues);
    // Even sizes average the two middle values: 10, 20, 30, 40 gives 25.
    double median;
    if (size % 2 == 0)
      median = (fuelValues[size/2] + fuelValues[size/2 - 1])/2;
    else
      median = fuelValues[size/2];
    return median;
  }



  /**
   * returns median of points in delta region left/right side of current point as defined by Direction
   * @param list
   * @param index
   * @param deltaMinutes
   * @param direction
   * @return median of fuel values
   */
  public double getLocalMedianFuel(List<VehicleAuditData> list, int index, int deltaMinutes, Direction direction) {

    // The side not named by direction stays at index, so the window covers one side plus the point
    // itself.
    int startIndex = index, endIndex=index;

    if(direction==Direction.LEFT) {
      startIndex = moveByMinutes(
          list, index, deltaMinutes, direction, 0, list.size() - 1);
    }
    else if(direction ==Direction.RIGHT) {
      endIndex = moveByMinutes(
          list, index, deltaMinutes, direction, 0, list.size() - 1);
    }
    int size = endIndex - startIndex + 1;
    double[] fuelValues = new double[size];
    for(int i=0; i<size; i++){
      fuelValues[i] = list.get(startIndex + i).getFuelValue();
    }

    Arrays.sort(fuelValues);
    double median;
    if (size % 2 == 0)
      median = (fuelValues[size/2] + fuelValues[size/2 - 1])/2;
    else
      median = fuelValues[size/2];
    return median;

  }


  /**
   * Getting fuel Change Rate
   * @param list
   * @param changeStartIndex
   * @param changeEndIndex
   * @param deltaFuel
   * @return fuel change rate
   */
  public double  getFuelChangeRate(List<VehicleAuditData> list, int changeStartIndex, int changeEndIndex, double deltaFuel) {
    int durationInSeconds =
        Seconds.secondsBetween(
            list.get(changeStartIndex).getDate(), list.get(changeEndIndex).getDate())
            .getSeconds();
    // Fuel change scaled per 1000 seconds, as an absolute value; for example, deltaFuel 6 over 120
    // s gives 50. A zero duration gives Infinity or NaN, not an exception, because the division is
    // done in double.
    return Math.abs(deltaFuel * 1000 / durationInSeconds);
  }


}
