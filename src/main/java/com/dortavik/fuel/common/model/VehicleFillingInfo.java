package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.fuel.common.enums.DetectionType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexType;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * One detected filling of a vehicle: the rise in fuel between its start and end, where and on
 * which trip it happened, and what the adherence rules, approvals and invoices said of it.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "vehicle_filling_info")
public class VehicleFillingInfo {

  /** vehicleNumber:startMillis:endMillis, as FillingUtil builds it. */
  @Id String id;
  @Field String vehicleNumber;
  @Field String vehicleType;
  @Field FuelSensorStatus fuelSensorStatus;
  @Field DateTime startDateTime;
  @Field DateTime endDateTime;
  @Field Double startFuel;
  @Field Double endFuel;
  @Field Double filledFuel;
  @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
  @Field GeoJsonPoint location;
  @Field String locationDescription;
  @Field String fuelPumpCode;
  @Field String nearestPitStopCode;
  @Field String tripCode;
  @Field DetectionType detectionType;
  @Field Boolean invoiceRecieved;
  @Field Boolean checkedForAdherence;
  @Field Boolean compliedLocationAdherence;
  @Field Boolean compliedQuantityAdherence;
  @Field String complianceNearestPitStopLocation;
  @Field Double complianceFuelQuantity;
  @Field String previousRoute;
  @Field String currentRoute;
}
