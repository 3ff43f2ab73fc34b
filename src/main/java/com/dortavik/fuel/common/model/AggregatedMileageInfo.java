/*
 * Maps one record of the aggregated_fuel_info Mongo collection: a time window from startTime to
 * endTime for one vehicle type and fuel report type, with the vehicle count, distance, filling,
 * fuel-consumed and average-mileage figures held for it. Lombok generates the getters, setters and
 * toString.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.enums.FuelReportType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "aggregated_fuel_info")
@Getter
@Setter
@ToString
public class AggregatedMileageInfo {

  @Id private String id;

  @Field private DateTime startTime;

  @Field private DateTime endTime;

  @Field private VehicleType vehicleType;

  @Field private Integer noOfVehicle;

  @Field private Double totalDistanceCovered;

  @Field private Double totalFillingAmount;

  @Field private Double totalFuelConsumed;

  @Field private Double averageMileage;

  @Field private FuelReportType fuelReportType;
}
