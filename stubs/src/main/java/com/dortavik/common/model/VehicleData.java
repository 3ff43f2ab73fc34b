package com.dortavik.common.model;

import com.dortavik.common.enums.EngineStatus;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

/**
 * Stand-in for the maker's shared library (not available here); see README. A telemetry point
 * with the values computed from the one before it.
 */
@Getter
@Setter
@NoArgsConstructor
@ToString
public class VehicleData {
  private String vehicleNumber;
  private DateTime timestamp;
  private Double fuel;
  private Double fuelSmooth;
  private Double speed;
  private EngineStatus actualEngineStatus;
  /** Longitude first, then latitude. */
  private double[] position;
  private GeoJsonPoint location;
  private String locationDescription;
  private double deltaDistance;
  private int deltaSeconds;
  private boolean stationary;

  public VehicleData(VehicleAuditData vehicleAuditData) {
    this.vehicleNumber = vehicleAuditData.getVehicleNumber();
    this.timestamp = vehicleAuditData.getDate();
    this.fuel = vehicleAuditData.getFuelValue();
    this.speed = vehicleAuditData.getSpeed();
    this.actualEngineStatus = vehicleAuditData.getIgnStatus();
    this.locationDescription = vehicleAuditData.getLocation();
    if (null != vehicleAuditData.getLatitude() && null != vehicleAuditData.getLongitude()) {
      this.position = new double[] {vehicleAuditData.getLongitude(), vehicleAuditData.getLatitude()};
      this.location = new GeoJsonPoint(position[0], position[1]);
    }
  }
}
