/*
 * Carries fuel totals and average mileage for one vehicle type over a start-to-end time window,
 * with the vehicle count and report type, and Lombok accessors and toString.
 */
package com.dortavik.fuel.common.model.pojo;

import com.dortavik.fuel.common.enums.FuelReportType;

import org.joda.time.DateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class AggregatedMileageInfo {
  private DateTime startDateTime;
  private DateTime endDateTime;
  private String vehicleType;
  private Integer numberOfVehicles;
  private Double totalDistanceCovered;
  private Double totalFillingAmount;
  private Double totalFuelConsumed;
  private Double averageMileage;
  private FuelReportType fuelReportType;
}
