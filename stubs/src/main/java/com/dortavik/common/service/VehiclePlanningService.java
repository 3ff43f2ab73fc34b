package com.dortavik.common.service;

import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.repository.mongo.VehiclePlanningMongoRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the maker's shared library (not available here); see README. Reads the plannings
 * of a vehicle around a window from the vehicle_planning collection.
 */
@Service
public class VehiclePlanningService {

  @Autowired private VehiclePlanningMongoRepository vehiclePlanningMongoRepository;

  /**
   * The last planning that started before the window, where there is one, then the one running
   * over it or else the next one; none when neither of the last two is found.
   */
  public List<VehiclePlanning> getSurroundingVehiclePlannings(
      String vehicleNumber, DateTime startDateTime, DateTime endDateTime) {
    List<VehiclePlanning> plannings =
        vehiclePlanningMongoRepository.findByVehicleNumberOrderByStartDateTimeAsc(vehicleNumber);
    VehiclePlanning current = running(plannings, startDateTime, endDateTime);
    if (null == current) {
      current = next(plannings, endDateTime);
    }
    VehiclePlanning previous = null;
    for (VehiclePlanning planning : plannings) {
      if (planning != current && planning.getStartDateTime().isBefore(startDateTime)) {
        previous = planning;
      }
    }
    if (null == current) {
      return Collections.emptyList();
    }
    return null == previous ? Collections.singletonList(current) : Arrays.asList(previous, current);
  }

  /**
   * The planning running over the window alone, or else the last one ended before it and the next
   * one after it; null when neither is found.
   */
  public List<VehiclePlanning> getSurroundingVehiclePlannings(
      Vehicle vehicle, DateTime startDateTime, DateTime endDateTime) {
    List<VehiclePlanning> plannings =
        vehiclePlanningMongoRepository.findByVehicleNumberOrderByStartDateTimeAsc(
            vehicle.getVehicleNumber());
    VehiclePlanning current = running(plannings, startDateTime, endDateTime);
    if (null != current) {
      return Collections.singletonList(current);
    }
    VehiclePlanning previous = null;
    for (VehiclePlanning planning : plannings) {
      if (null != planning.getEndDateTime() && !planning.getEndDateTime().isAfter(startDateTime)) {
        previous = planning;
      }
    }
    VehiclePlanning next = next(plannings, endDateTime);
    if (null == previous || null == next) {
      return null;
    }
    return Arrays.asList(previous, next);
  }

  private VehiclePlanning running(
      List<VehiclePlanning> plannings, DateTime startDateTime, DateTime endDateTime) {
    for (VehiclePlanning planning : plannings) {
      if (!planning.getStartDateTime().isAfter(startDateTime)
          && (null == planning.getEndDateTime() || !planning.getEndDateTime().isBefore(endDateTime))) {
        return planning;
      }
    }
    return null;
  }

  private VehiclePlanning next(List<VehiclePlanning> plannings, DateTime endDateTime) {
    for (VehiclePlanning planning : plannings) {
      if (!planning.getStartDateTime().isBefore(endDateTime)) {
        return planning;
      }
    }
    return null;
  }
}
