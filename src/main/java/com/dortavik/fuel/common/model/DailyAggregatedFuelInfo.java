/*
 * Holds one stored summary of fuel figures for a single vehicle type over a time window, mapped by
 * Spring Data MongoDB to the daily_aggregated_fuel_info collection. It is a plain mutable bean:
 * each of its nine fields is written through a setter and read through a getter, and toString
 * prints all of them.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.VehicleType;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "daily_aggregated_fuel_info")
public class DailyAggregatedFuelInfo {

  /**
   * Document key; it is null on a new instance, and Spring Data MongoDB generates one when the
   * object is saved without an id.
   */
  @Id
  private String id;

  @Field
  private DateTime startTime;

  @Field
  private DateTime endTime;

  @Field
  private VehicleType vehicleType;

  /**
   * Every figure uses a boxed type, so any of them can be null when unset, and toString then
   * prints null for it.
   */
  @Field
  private Integer noOfVehicle;

  @Field
  private Double totalDistanceCovered;

  @Field
  private Double totalFillingAmount;

  @Field
  private Double totalFuelConsumed;

  /**
   * Stored exactly as given: nothing in this class derives it from the distance or fuel totals, so
   * keeping it consistent with them is up to whoever calls the setters.
   */
  @Field
  private Double averageMileage;

  public String getId() {
    return id;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  public DateTime getEndTime() {
    return endTime;
  }

  public VehicleType getVehicleType() {
    return vehicleType;
  }

  public Integer getNoOfVehicle() {
    return noOfVehicle;
  }

  public Double getTotalDistanceCovered() {
    return totalDistanceCovered;
  }

  public Double getTotalFillingAmount() {
    return totalFillingAmount;
  }

  public Double getTotalFuelConsumed() {
    return totalFuelConsumed;
  }

  public Double getAverageMileage() {
    return averageMileage;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setStartTime(final DateTime startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(final DateTime endTime) {
    this.endTime = endTime;
  }

  public void setVehicleType(final VehicleType vehicleType) {
    this.vehicleType = vehicleType;
  }

  public void setNoOfVehicle(final Integer noOfVehicle) {
    this.noOfVehicle = noOfVehicle;
  }

  public void setTotalDistanceCovered(final Double totalDistanceCovered) {
    this.totalDistanceCovered = totalDistanceCovered;
  }

  public void setTotalFillingAmount(final Double totalFillingAmount) {
    this.totalFillingAmount = totalFillingAmount;
  }

  public void setTotalFuelConsumed(final Double totalFuelConsumed) {
    this.totalFuelConsumed = totalFuelConsumed;
  }

  public void setAverageMileage(final Double averageMileage) {
    this.averageMileage = averageMileage;
  }

  /**
   * Reads every value through the getters rather than the fields, so the text shows whatever the
   * getters return.
   */
  public String toString() {
    return "DailyAggregatedFuelInfo(id=" + this.getId() + ", startTime=" + this.getStartTime() +
        ", endTime=" + this.getEndTime() + ", vehicleType=" + this.getVehicleType() +
        ", noOfVehicle=" + this.getNoOfVehicle() + ", totalDistanceCovered=" +
        this.getTotalDistanceCovered() + ", totalFillingAmount=" + this.getTotalFillingAmount() +
        ", totalFuelConsumed=" + this.getTotalFuelConsumed() + ", averageMileage=" +
        this.getAverageMileage() + ")";
  }
}
