/*
 * Maps one fuel-and-distance summary for a vehicle over a time window to the vehicle_mileage_info
 * Mongo collection: start and end fuel, fuel filled and consumed, two distance figures, mileage,
 * report type and sensor status; Lombok generates accessors, builder, constructors and toString.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.fuel.common.enums.FuelReportType;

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
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "vehicle_mileage_info")
public class VehicleMileageInfo {

  @Id String id;
  @Field String vehicleNumber;
  @Field DateTime startDateTime;
  @Field DateTime endDateTime;
  @Field Double startFuel;
  @Field Double endFuel;
  @Field Double actualDistanceCovered;
  @Field Double distanceCovered;
  @Field Double fuelFilled;
  @Field Double fuelConsumed;
  @Field Double mileage;
  @Field String vehicleType;
  /**
   * Spring Data stores enum fields by their constant names, so renaming a constant breaks reading
   * of documents saved under the old name.
   */
  @Field FuelReportType fuelReportType;
  @Field FuelSensorStatus fuelSensorStatus;
}
