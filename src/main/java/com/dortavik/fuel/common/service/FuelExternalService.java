package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.dto.FuelPumpDataDto;
import com.dortavik.fuel.common.dto.LineHaulTripDto;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The trip lookups take the original vehicle number, as the parameter docs below state.
 */
public interface FuelExternalService {

  /**
   * Takes only a vehicle number, unlike the lookups below that are bounded by a time window.
   */
  LineHaulTripDto getRunningVehicleTripInfo(String vehicleNumber);

  /**
   * Returns a single trip for the window, unlike getSurroundingTrips, which returns a list.
   */
  LineHaulTripDto getPlacedTrip(
      String vehicleNumber, DateTime startDatetime, DateTime endDatetime);

  /**
   * returns trip which start and end in particular bucket
   *
   * @param vehicleNumber original vehicle number
   * @param startDatetime bucket start
   * @param endDatetime bucket end
   * @return trip
   */
  LineHaulTripDto getCurrentTrip(
      String vehicleNumber, DateTime startDatetime, DateTime endDatetime);

  /**
   * api to fetch trip present in particular bucket[startDatetime,endDatetime] or bucket may belong
   * to specific period of the trip,
   *
   * @param vehicleNumber original vehicle number
   * @param startDatetime bucket start
   * @param endDatetime bucket end
   * @return list of trips fulfilling above cases
   */
  List<LineHaulTripDto> getSurroundingTrips(
      String vehicleNumber, DateTime startDatetime, DateTime endDatetime);

  /**
   * Takes no filter arguments.
   */
  List<FuelPumpDataDto> getFuelPumpData();
}
