/*
 * Maps one low-fuel record for a vehicle to the vehicle_low_fuel_info Mongo collection, with its
 * time window, detected and current fuel, position and description, and active and action flags;
 * Lombok supplies accessors, builder, constructors and toString, so the class has no logic.
 */
package com.dortavik.fuel.common.model;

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

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "vehicle_low_fuel_info")
public class VehicleLowFuelInfo {

  @Id String id;
  @Field String vehicleNumber;
  @Field String vehicleType;
  @Field DateTime startDateTime;
  @Field DateTime endDateTime;
  @Field DateTime addedDateTime;
  @Field Double detectedFuel;
  @Field Double currentFuel;
  /**
   * The 2dsphere index allows spherical queries such as near or within on this point, whose
   * coordinates are longitude then latitude.
   */
  @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
  GeoJsonPoint location;
  @Field String locationDescription;
  @Field Boolean isActive;
  @Field Boolean actionTaken;
}
