/*
 * Mongo document for one summary row in aggregated_fuel_info. Each row holds a time window, a
 * vehicle type, a report type, a vehicle count, totals of distance, filling and fuel consumed, and
 * an average mileage. Getters and setters move values in and out with no checks or derivation.
 * Nothing ties the average to the totals or keeps startTime before endTime. Spring Data maps each
 * annotated field by its property name, and AggregatedFuelInfoMongoRepository stores and loads
 * these rows.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.enums.FuelReportType;

import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Binds the class to the named collection; changing this string makes reads and writes use a
 * different collection and leaves existing rows behind.
 */
@Document(collection = "aggregated_fuel_info")
@ToString
public class AggregatedFuelInfo {
    /**
     * Maps to Mongo's _id. A null id on save lets the store assign one, while a set id makes the
     * save replace the document with that key.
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
     * Numeric fields are boxed, so an unset value reads back as null rather than zero, and
     * unboxing it into a primitive throws NullPointerException.
     */
    @Field
    private Integer noOfVehicle;

    @Field
    private Double totalDistanceCovered;

    @Field
    private Double totalFillingAmount;

    @Field
    private Double totalFuelConsumed;

    @Field
    private Double averageMileage;

    @Field
    private FuelReportType fuelReportType;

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

    public FuelReportType getFuelReportType() {
        return fuelReportType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setNoOfVehicle(Integer noOfVehicle) {
        this.noOfVehicle = noOfVehicle;
    }

    public void setTotalDistanceCovered(Double totalDistanceCovered) {
        this.totalDistanceCovered = totalDistanceCovered;
    }

    public void setTotalFillingAmount(Double totalFillingAmount) {
        this.totalFillingAmount = totalFillingAmount;
    }

    public void setTotalFuelConsumed(Double totalFuelConsumed) {
        this.totalFuelConsumed = totalFuelConsumed;
    }

    public void setAverageMileage(Double averageMileage) {
        this.averageMileage = averageMileage;
    }

    public void setFuelReportType(FuelReportType fuelReportType) {
        this.fuelReportType = fuelReportType;
    }
}
