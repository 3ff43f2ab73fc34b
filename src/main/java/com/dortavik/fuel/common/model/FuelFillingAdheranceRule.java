/*
 * Maps one document of the fuel_filling_adherance_rule collection, which describes a route between
 * two cities with its distances, journey classification and vehicle type, and a fueling and a
 * refueling location, each with a quantity. Spring Data MongoDB fills the fields, and the getters
 * and setters pass values through unchanged with no validation or defaults. Every field is an
 * object type, so any value missing from the stored document reads back as null.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.JourneyType;
import com.dortavik.common.enums.VehicleType;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Mongodb document for list of rules applicable for fueling adherence analysis
 */
@Document(collection = "fuel_filling_adherance_rule")
public class FuelFillingAdheranceRule {

    /**
     * String key mapped to MongoDB's _id. It is null on a new instance until the store assigns one
     * on save.
     */
    @Id
    private String id;
    @Field
    private String route;
    @Field
    private String fromCity;
    @Field
    private String toCity;
    /**
     * Enum field, which Spring Data stores by default as the constant's name. Renaming a
     * JourneyType constant would leave existing documents unreadable for that value.
     */
    @Field
    private JourneyType journeyClassification;
    /**
     * Long rather than long, so an absent value stays null and any arithmetic on it must check for
     * null before unboxing.
     */
    @Field
    private Long kmPerRun;
    @Field
    private Long totalJourneyKM;
    @Field
    private VehicleType vehicleType;
    @Field
    private String fuelingLocation;
    /**
     * Double wrapper, so a rule without a quantity gives null. Callers comparing it against a
     * measured amount must handle that case.
     */
    @Field
    private Double fuelingQuantity;
    @Field
    private String reFuelingLocation;
    @Field
    private Double reFuelingQuantity;

    public String getId() {
        return id;
    }

    public String getRoute() {
        return route;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public JourneyType getJourneyClassification() {
        return journeyClassification;
    }

    public Long getKmPerRun() {
        return kmPerRun;
    }

    public Long getTotalJourneyKM() {
        return totalJourneyKM;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public String getFuelingLocation() {
        return fuelingLocation;
    }

    public Double getFuelingQuantity() {
        return fuelingQuantity;
    }

    public String getReFuelingLocation() {
        return reFuelingLocation;
    }

    public Double getReFuelingQuantity() {
        return reFuelingQuantity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public void setJourneyClassification(JourneyType journeyClassification) {
        this.journeyClassification = journeyClassification;
    }

    public void setKmPerRun(Long kmPerRun) {
        this.kmPerRun = kmPerRun;
    }

    public void setTotalJourneyKM(Long totalJourneyKM) {
        this.totalJourneyKM = totalJourneyKM;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setFuelingLocation(String fuelingLocation) {
        this.fuelingLocation = fuelingLocation;
    }

    public void setFuelingQuantity(Double fuelingQuantity) {
        this.fuelingQuantity = fuelingQuantity;
    }

    public void setReFuelingLocation(String reFuelingLocation) {
        this.reFuelingLocation = reFuelingLocation;
    }

    public void setReFuelingQuantity(Double reFuelingQuantity) {
        this.reFuelingQuantity = reFuelingQuantity;
    }

    @Override
    public String toString() {
        // Builds the text by calling the getters, so null fields print as "null" and enum fields
        // print through their own toString.
        return "FuelFillingAdheranceRule(id=" + this.getId() + ", route=" + this.getRoute() + ", fromCity=" + this.getFromCity() + ", toCity=" + this.getToCity() + ", journeyClassification=" + this.getJourneyClassification() + ", kmPerRun=" + this.getKmPerRun() + ", totalJourneyKM=" + this.getTotalJourneyKM() + ", vehicleType=" + this.getVehicleType() + ", fuelingLocation=" + this.getFuelingLocation() + ", fuelingQuantity=" + this.getFuelingQuantity() + ", reFuelingLocation=" + this.getReFuelingLocation() + ", reFuelingQuantity=" + this.getReFuelingQuantity() + ")";
    }
}
