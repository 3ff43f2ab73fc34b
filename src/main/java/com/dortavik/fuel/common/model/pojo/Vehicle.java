/*
 * Holds one vehicle record as a mutable bean that Jackson can read from JSON while skipping
 * unrecognised properties, and that Lombok equips with accessors, a builder and both constructors.
 * Every field is a reference type, so each can be null and the no-args constructor leaves all of
 * them null.
 */
package com.dortavik.fuel.common.model.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.common.enums.FuelSensorStatus;

import java.beans.ConstructorProperties;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The names listed for the constructor must match field declaration order, since the all-args
 * parameters follow that order and are bound by position.
 */
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
    "vehicleNumber",
    "model",
    "owner",
    "vehicleType",
    "createdBy",
    "updatedBy",
    "lastUpdatedOn",
    "underMaintenance",
    "vehicleMaintenanceReason",
    "client",
    "isUPRegistered",
    "route",
    "fuelSensorStatus",
    "isActive",
    "isValid",
    "chassisNumber",
    "engineNumber",
    "businessOwner",
    "businessOwnerId"
})))
@NoArgsConstructor(force = true)
public class Vehicle {

    private String vehicleNumber;

    private String model;

    private String owner;

    private String vehicleType;

    private String createdBy;

    private String updatedBy;

    private Timestamp lastUpdatedOn;

    private Boolean underMaintenance;

    private String vehicleMaintenanceReason;

    private String client;

    // As a Boolean wrapper, its generated getter keeps the prefix and is named getIsUPRegistered,
    // which toString calls.
    private Boolean isUPRegistered;

    private String route;

    private FuelSensorStatus fuelSensorStatus;

    private Boolean isActive;

    private Boolean isValid;

    private String chassisNumber;

    private String engineNumber;

    private String businessOwner;

    private Integer businessOwnerId;

    @Override
    public String toString() {
        // Reads through the getters, so null fields print as "null" and lastUpdatedOn uses
        // Timestamp's own text form with nanoseconds.
        return "Vehicle(vehicleNumber=" + this.getVehicleNumber() + ", model=" + this.getModel() + ", owner=" + this.getOwner() + ", vehicleType=" + this.getVehicleType() + ", createdBy=" + this.getCreatedBy() + ", updatedBy=" + this.getUpdatedBy() + ", lastUpdatedOn=" + this.getLastUpdatedOn() + ", underMaintenance=" + this.getUnderMaintenance() + ", vehicleMaintenanceReason=" + this.getVehicleMaintenanceReason() + ", client=" + this.getClient() + ", isUPRegistered=" + this.getIsUPRegistered() + ", route=" + this.getRoute() + ", fuelSensorStatus=" + this.getFuelSensorStatus() + ", isActive=" + this.getIsActive() + ", isValid=" + this.getIsValid() + ", chassisNumber=" + this.getChassisNumber() + ", engineNumber=" + this.getEngineNumber() + ", businessOwner=" + this.getBusinessOwner() + ", businessOwnerId=" + this.getBusinessOwnerId() + ")";
    }
}
