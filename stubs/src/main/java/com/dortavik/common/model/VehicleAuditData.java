package com.dortavik.common.model;

import com.dortavik.common.enums.EngineStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stand-in for the maker's shared library (not available here); see README. One telemetry point
 * of a vehicle.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "vehicle_audit_data")
public class VehicleAuditData {
  @Id private String id;
  private String vehicleNumber;
  private DateTime date;
  private Double fuelValue;
  private Double speed;
  private Double latitude;
  private Double longitude;
  private EngineStatus ignStatus;
  private String location;
}
