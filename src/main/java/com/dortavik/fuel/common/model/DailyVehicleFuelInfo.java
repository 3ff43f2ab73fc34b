/*
 * Holds the fuel figures of one vehicle over one time window, mapped to the
 * daily_vehicle_fuel_info collection; the fuel service produces one instance per vehicle and
 * window and either stores it or returns it. Like the aggregate bean, it is a mutable set of boxed
 * fields with matching getters and setters, and no setter checks or derives anything.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.VehicleType;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "daily_vehicle_fuel_info")
public class DailyVehicleFuelInfo {

  @Id
  private String id;

  /**
   * The service uses this identifier as the key into its vehicle map and as the argument to its
   * mileage lookup.
   */
  @Field
  private String vehicleNumber;

  @Field
  private DateTime startTime;

  @Field
  private DateTime endTime;

  /**
   * The start and end readings, fillingAmount and fuelConsumed are stored separately, and no
   * relation among them is enforced here.
   */
  @Field
  private Double startFuel;

  @Field
  private Double endFuel;

  @Field
  private Double distanceCovered;

  @Field
  private Double fillingAmount;

  @Field
  private Double fuelConsumed;

  /**
   * Stored as supplied; this class does no division, so a zero distance or fuel value cannot fail
   * here.
   */
  @Field
  private Double mileage;

  /**
   * The service's batch path sets this from the vehicle record before saving, while its
   * single-vehicle lookup returns the object without setting it.
   */
  @Field
  private VehicleType vehicleType;

  public String getId() {
    return id;
  }

  public String getVehicleNumber() {
    return vehicleNumber;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  public DateTime getEndTime() {
    return endTime;
  }

  public Double getStartFuel() {
    return startFuel;
  }

  public Double getEndFuel() {
    return endFuel;
  }

  public Double getDistanceCovered() {
    return distanceCovered;
  }

  public Double getFillingAmount() {
    return fillingAmount;
  }

  public Double getFuelConsumed() {
    return fuelConsumed;
  }

  public Double getMileage() {
    return mileage;
  }

  public VehicleType getVehicleType() {
    return vehicleType;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setVehicleNumber(final String vehicleNumber) {
    this.vehicleNumber = vehicleNumber;
  }

  public void setStartTime(final DateTime startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(final DateTime endTime) {
    this.endTime = endTime;
  }

  public void setStartFuel(final Double startFuel) {
    this.startFuel = startFuel;
  }

  public void setEndFuel(final Double endFuel) {
    this.endFuel = endFuel;
  }

  public void setDistanceCovered(final Double distanceCovered) {
    this.distanceCovered = distanceCovered;
  }

  public void setFillingAmount(final Double fillingAmount) {
    this.fillingAmount = fillingAmount;
  }

  public void setFuelConsumed(final Double fuelConsumed) {
    this.fuelConsumed = fuelConsumed;
  }

  public void setMileage(final Double mileage) {
    this.mileage = mileage;
  }

  public void setVehicleType(final VehicleType vehicleType) {
    this.vehicleType = vehicleType;
  }

  public String toString() {
    return "DailyVehicleFuelInfo(id=" + this.getId() + ", vehicleNumber=" +
        this.getVehicleNumber() + ", startTime=" + this.getStartTime() + ", endTime=" +
        this.getEndTime() + ", startFuel=" + this.getStartFuel() + ", endFuel=" +
        this.getEndFuel() + ", distanceCovered=" + this.getDistanceCovered() +
        ", fillingAmount=" + this.getFillingAmount() + ", fuelConsumed=" +
        this.getFuelConsumed() + ", mileage=" + this.getMileage() + ", vehicleType=" +
        this.getVehicleType() + ")";
  }
}
