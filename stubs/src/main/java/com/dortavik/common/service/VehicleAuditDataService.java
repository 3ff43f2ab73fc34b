package com.dortavik.common.service;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.repository.mongo.VehicleAuditDataMongoRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the maker's shared library (not available here); see README. Reads a vehicle's
 * telemetry points from the vehicle_audit_data collection.
 */
@Service
public class VehicleAuditDataService {

  @Autowired private VehicleAuditDataMongoRepository vehicleAuditDataMongoRepository;

  /** The vehicle's points between the two instants, oldest first. */
  public List<VehicleAuditData> getVehicleAuditDataByVehicleNumberAndDateBetween(
      String vehicleNumber, DateTime startDate, DateTime endDate) {
    return vehicleAuditDataMongoRepository.findByVehicleNumberAndDateBetweenOrderByDateAsc(
        vehicleNumber, startDate, endDate);
  }

  /** Puts the points in time order and drops those repeating the previous point's timestamp. */
  public List<VehicleAuditData> sanitizeVehicleAuditDataSequence(
      List<VehicleAuditData> vehicleAuditDataList) {
    List<VehicleAuditData> sorted = new ArrayList<>(vehicleAuditDataList);
    sorted.sort(Comparator.comparing(VehicleAuditData::getDate));
    List<VehicleAuditData> sanitized = new ArrayList<>();
    for (VehicleAuditData vehicleAuditData : sorted) {
      if (sanitized.isEmpty()
          || !sanitized.get(sanitized.size() - 1).getDate().isEqual(vehicleAuditData.getDate())) {
        sanitized.add(vehicleAuditData);
      }
    }
    return sanitized;
  }
}
