/*
 * Mongo document for one vehicle's fuel figures over a time window in vehicle_fuel_info. It holds
 * start and end fuel levels, distance covered, amount filled, fuel consumed and mileage, tagged
 * with the vehicle's number, type and report type. Like AggregatedFuelInfo it is a plain holder
 * whose accessors do no checks, so consumption and mileage are stored as given, not computed from
 * the fuel levels. VehicleFuelInfoMongoRepository selects these rows by vehicle type, report type
 * and time window.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.enums.FuelReportType;

import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "vehicle_fuel_info")
@ToString
public class VehicleFuelInfo {
    @Id
    private String id;

    /**
     * Nothing here enforces one document per vehicle and window, so duplicate rows for the same
     * vehicle can coexist under different ids.
     */
    @Field
    private String vehicleNumber;

    /**
     * startTime and endTime are the fields the repository's overlap queries compare. A row missing
     * either one never satisfies those range conditions, so it is never returned by them.
     */
    @Field
    private DateTime startTime;

    @Field
    private DateTime endTime;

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

    @Field
    private Double mileage;

    @Field
    private VehicleType vehicleType;

    @Field
    private FuelReportType fuelReportType;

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

    public FuelReportType getFuelReportType() {
        return fuelReportType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public void setStartFuel(Double startFuel) {
        this.startFuel = startFuel;
    }

    public void setEndFuel(Double endFuel) {
        this.endFuel = endFuel;
    }

    public void setDistanceCovered(Double distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public void setFillingAmount(Double fillingAmount) {
        this.fillingAmount = fillingAmount;
    }

    public void setFuelConsumed(Double fuelConsumed) {
        this.fuelConsumed = fuelConsumed;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setFuelReportType(FuelReportType fuelReportType) {
        this.fuelReportType = fuelReportType;
    }
}
