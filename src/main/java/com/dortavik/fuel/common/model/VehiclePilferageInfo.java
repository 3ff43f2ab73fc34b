/*
 * Holds one detected fuel pilferage event for a vehicle as a MongoDB document in the
 * vehicle_pilferage_info collection, with its trip, hub, driver, location, sensor and
 * classification details. Instances come from the Lombok builder, from the all-args constructor,
 * or from the no-arg constructor followed by setters. As a Ticketable, it yields an event id built
 * from the class name and document id, and ticket content whose description is the full toString
 * text and whose summary names the vehicle and start time. No field is validated or derived here:
 * every value is stored and returned as given, nulls included.
 */
package com.dortavik.fuel.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.common.client.Ticketable;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.enums.TicketComponent;
import com.dortavik.common.enums.TripType;
import com.dortavik.common.model.pojo.TicketableContent;
import com.dortavik.fuel.common.enums.PilferageActionType;
import com.dortavik.fuel.common.enums.PilferageCategoryFeedback;
import com.dortavik.fuel.common.enums.PilferageType;
import com.dortavik.fuel.common.model.pojo.PilferageConfidenceScoreInfo;

import java.beans.ConstructorProperties;
import java.net.URL;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexType;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Lombok generates no accessor, toString or constructor that is already written out below, so the
 * hand-written members are the ones in effect. The annotations only add the builder and the no-arg
 * constructor.
 */
@Document(collection = "vehicle_pilferage_info")
@Getter
@Setter
@ToString
@NoArgsConstructor
@Builder
public class VehiclePilferageInfo implements Ticketable {

    /**
     * Maps to the MongoDB _id. It is also the only per-instance part of getEventId, so two records
     * with the same id give the same event id.
     */
    @Id
    private String id;
    @Field
    private String vehicleNumber;
    @Field
    private String vehicleType;
    @Field
    private DateTime startDateTime;
    @Field
    private DateTime endDateTime;
    @Field
    private DateTime stoppageStartDateTime;
    @Field
    private DateTime stoppageEndDateTime;
    /**
     * Fuel readings are boxed Doubles and may be null. Nothing in this class relates pilferageFuel
     * to startFuel and endFuel.
     */
    @Field
    private Double startFuel;
    @Field
    private Double endFuel;
    @Field
    private Double pilferageFuel;
    @Field
    private String driverName;
    /**
     * Driver and supervisor contact fields are printed by toString, and so they end up in the
     * ticket description.
     */
    @Field
    private String driverPhone;
    @Field
    private String driverHomeHubCode;
    @Field
    private String hubSupervisorOnDutyName;
    @Field
    private String hubSupervisorOnDutyPhone;
    @Field
    private String lastHubCode;
    @Field
    private String nextHubCode;
    /**
     * A 2dsphere index lets geospatial queries on this field use the index. A Spring GeoJsonPoint
     * keeps longitude as x and latitude as y, so swapping them puts the point elsewhere.
     */
    @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
    private GeoJsonPoint location;
    @Field
    private String locationDescription;
    @Field
    private PilferageActionType pilferageActionType;
    @Field
    private PilferageCategoryFeedback pilferageCategoryFeedback;
    @Field
    private PilferageType pilferageType;
    @Field
    private FuelSensorStatus fuelSensorStatus;
    @Field
    private TripType tripType;
    @Field
    private String currentRoute;
    @Field
    private String tripCode;
    @Field
    private PilferageConfidenceScoreInfo pilferageConfidenceScoreInfo;
    /**
     * Kept as java.net.URL, so a value has to be a well-formed URL before it can be set.
     */
    @Field
    private URL ticketURL;
    @Field
    private Boolean pilferageClassification;

    @JsonIgnore
    @Override
    public String getEventId() {
        // Joins the fully qualified class name and the id with a colon, giving
        // "com.dortavik.fuel.common.model.VehiclePilferageInfo:abc" for id "abc". A null id is
        // formatted as the text "null", so unsaved records all share one event id.
        return String.format("%s:%s", VehiclePilferageInfo.class.getName(), getId());
    }

    /**
     * Ignored by Jackson for the same reason as getEventId. The content is rebuilt from the
     * current field values on every call.
     */
    @JsonIgnore
    @Override
    public TicketableContent getTicketableContent() {
        // The description reuses toString, so any edit to toString changes ticket text. In the
        // summary, a null vehicle number or start time shows as "null" rather than failing.
        return TicketableContent.builder()
                .ticketComponent(TicketComponent.PILFERAGE)
                .description(this.toString())
                .summary(String.format("[ %s ] - Pilferage detected at %s", this.getVehicleNumber(),
                        this.getStartDateTime()))
                .build();
    }


    /**
     * Plain accessors with no defaulting or copying: callers get the stored reference, including
     * the mutable URL and nested score object.
     */
    public String getId() {
        return this.id;
    }

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public String getVehicleType() {
        return this.vehicleType;
    }

    public DateTime getStartDateTime() {
        return this.startDateTime;
    }

    public DateTime getEndDateTime() {
        return this.endDateTime;
    }

    public DateTime getStoppageStartDateTime() {
        return this.stoppageStartDateTime;
    }

    public DateTime getStoppageEndDateTime() {
        return this.stoppageEndDateTime;
    }

    public Double getStartFuel() {
        return this.startFuel;
    }

    public Double getEndFuel() {
        return this.endFuel;
    }

    public Double getPilferageFuel() {
        return this.pilferageFuel;
    }

    public String getDriverName() {
        return this.driverName;
    }

    public String getDriverPhone() {
        return this.driverPhone;
    }

    public String getDriverHomeHubCode() {
        return this.driverHomeHubCode;
    }

    public String getHubSupervisorOnDutyName() {
        return this.hubSupervisorOnDutyName;
    }

    public String getHubSupervisorOnDutyPhone() {
        return this.hubSupervisorOnDutyPhone;
    }

    public String getLastHubCode() {
        return this.lastHubCode;
    }

    public String getNextHubCode() {
        return this.nextHubCode;
    }

    public GeoJsonPoint getLocation() {
        return this.location;
    }

    public String getLocationDescription() {
        return this.locationDescription;
    }

    public PilferageActionType getPilferageActionType() {
        return this.pilferageActionType;
    }

    public PilferageCategoryFeedback getPilferageCategoryFeedback() {
        return this.pilferageCategoryFeedback;
    }

    public PilferageType getPilferageType() {
        return this.pilferageType;
    }

    public FuelSensorStatus getFuelSensorStatus() {
        return this.fuelSensorStatus;
    }

    public TripType getTripType() {
        return this.tripType;
    }

    public String getCurrentRoute() {
        return this.currentRoute;
    }

    public String getTripCode() {
        return this.tripCode;
    }

    public PilferageConfidenceScoreInfo getPilferageConfidenceScoreInfo() {
        return this.pilferageConfidenceScoreInfo;
    }

    public URL getTicketURL() {
        return this.ticketURL;
    }

    public Boolean getPilferageClassification() {
        return this.pilferageClassification;
    }

    /**
     * Setters assign without checks. Changing id after an event has been raised changes the event
     * id that getEventId returns later.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setStoppageStartDateTime(DateTime stoppageStartDateTime) {
        this.stoppageStartDateTime = stoppageStartDateTime;
    }

    public void setStoppageEndDateTime(DateTime stoppageEndDateTime) {
        this.stoppageEndDateTime = stoppageEndDateTime;
    }

    public void setStartFuel(Double startFuel) {
        this.startFuel = startFuel;
    }

    public void setEndFuel(Double endFuel) {
        this.endFuel = endFuel;
    }

    public void setPilferageFuel(Double pilferageFuel) {
        this.pilferageFuel = pilferageFuel;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setDriverHomeHubCode(String driverHomeHubCode) {
        this.driverHomeHubCode = driverHomeHubCode;
    }

    public void setHubSupervisorOnDutyName(String hubSupervisorOnDutyName) {
        this.hubSupervisorOnDutyName = hubSupervisorOnDutyName;
    }

    public void setHubSupervisorOnDutyPhone(String hubSupervisorOnDutyPhone) {
        this.hubSupervisorOnDutyPhone = hubSupervisorOnDutyPhone;
    }

    public void setLastHubCode(String lastHubCode) {
        this.lastHubCode = lastHubCode;
    }

    public void setNextHubCode(String nextHubCode) {
        this.nextHubCode = nextHubCode;
    }

    public void setLocation(GeoJsonPoint location) {
        this.location = location;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public void setPilferageActionType(PilferageActionType pilferageActionType) {
        this.pilferageActionType = pilferageActionType;
    }

    public void setPilferageCategoryFeedback(PilferageCategoryFeedback pilferageCategoryFeedback) {
        this.pilferageCategoryFeedback = pilferageCategoryFeedback;
    }

    public void setPilferageType(PilferageType pilferageType) {
        this.pilferageType = pilferageType;
    }

    public void setFuelSensorStatus(FuelSensorStatus fuelSensorStatus) {
        this.fuelSensorStatus = fuelSensorStatus;
    }

    public void setTripType(TripType tripType) {
        this.tripType = tripType;
    }

    public void setCurrentRoute(String currentRoute) {
        this.currentRoute = currentRoute;
    }

    public void setTripCode(String tripCode) {
        this.tripCode = tripCode;
    }

    public void setPilferageConfidenceScoreInfo(PilferageConfidenceScoreInfo pilferageConfidenceScoreInfo) {
        this.pilferageConfidenceScoreInfo = pilferageConfidenceScoreInfo;
    }

    public void setTicketURL(URL ticketURL) {
        this.ticketURL = ticketURL;
    }

    public void setPilferageClassification(Boolean pilferageClassification) {
        this.pilferageClassification = pilferageClassification;
    }

    /**
     * Calls each getter in field declaration order. String concatenation prints null fields as
     * "null", and nested values such as the location point and confidence score use their own
     * toString.
     */
    public String toString() {
        // Every field appears here, including driver and supervisor phone numbers. A new field is
        // left out of ticket descriptions unless it is appended here as well.
        return "VehiclePilferageInfo(id=" + this.getId() + ", vehicleNumber=" + this.getVehicleNumber() + ", vehicleType=" + this.getVehicleType() + ", startDateTime=" + this.getStartDateTime() + ", endDateTime=" + this.getEndDateTime() + ", stoppageStartDateTime=" + this.getStoppageStartDateTime() + ", stoppageEndDateTime=" + this.getStoppageEndDateTime() + ", startFuel=" + this.getStartFuel() + ", endFuel=" + this.getEndFuel() + ", pilferageFuel=" + this.getPilferageFuel() + ", driverName=" + this.getDriverName() + ", driverPhone=" + this.getDriverPhone() + ", driverHomeHubCode=" + this.getDriverHomeHubCode() + ", hubSupervisorOnDutyName=" + this.getHubSupervisorOnDutyName() + ", hubSupervisorOnDutyPhone=" + this.getHubSupervisorOnDutyPhone() + ", lastHubCode=" + this.getLastHubCode() + ", nextHubCode=" + this.getNextHubCode() + ", location=" + this.getLocation() + ", locationDescription=" + this.getLocationDescription() + ", pilferageActionType=" + this.getPilferageActionType() + ", pilferageCategoryFeedback=" + this.getPilferageCategoryFeedback() + ", pilferageType=" + this.getPilferageType() + ", fuelSensorStatus=" + this.getFuelSensorStatus() + ", tripType=" + this.getTripType() + ", currentRoute=" + this.getCurrentRoute() + ", tripCode=" + this.getTripCode() + ", pilferageConfidenceScoreInfo=" + this.getPilferageConfidenceScoreInfo() + ", ticketURL=" + this.getTicketURL() + ", pilferageClassification=" + this.getPilferageClassification() + ")";
    }

    /**
     * Names each parameter in order, so libraries that read java.beans.ConstructorProperties, such
     * as Jackson, can bind properties to this constructor by name. The names must stay aligned
     * with the parameter positions.
     */
    @ConstructorProperties({"id", "vehicleNumber", "vehicleType", "startDateTime", "endDateTime", "stoppageStartDateTime", "stoppageEndDateTime", "startFuel", "endFuel", "pilferageFuel", "driverName", "driverPhone", "driverHomeHubCode", "hubSupervisorOnDutyName", "hubSupervisorOnDutyPhone", "lastHubCode", "nextHubCode", "location", "locationDescription", "pilferageActionType", "pilferageCategoryFeedback", "pilferageType", "fuelSensorStatus", "tripType", "currentRoute", "tripCode", "pilferageConfidenceScoreInfo", "ticketURL", "pilferageClassification"})
    public VehiclePilferageInfo(String id, String vehicleNumber, String vehicleType, DateTime startDateTime, DateTime endDateTime, DateTime stoppageStartDateTime, DateTime stoppageEndDateTime, Double startFuel, Double endFuel, Double pilferageFuel, String driverName, String driverPhone, String driverHomeHubCode, String hubSupervisorOnDutyName, String hubSupervisorOnDutyPhone, String lastHubCode, String nextHubCode, GeoJsonPoint location, String locationDescription, PilferageActionType pilferageActionType, PilferageCategoryFeedback pilferageCategoryFeedback, PilferageType pilferageType, FuelSensorStatus fuelSensorStatus, TripType tripType, String currentRoute, String tripCode, PilferageConfidenceScoreInfo pilferageConfidenceScoreInfo, URL ticketURL, Boolean pilferageClassification) {
        // Each parameter is stored as passed, with no null checks and no defaults. A builder field
        // that is never set therefore arrives here as null.
        this.id = id;
        this.vehicleNumber = vehicleNumber;
        this.vehicleType = vehicleType;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.stoppageStartDateTime = stoppageStartDateTime;
        this.stoppageEndDateTime = stoppageEndDateTime;
        this.startFuel = startFuel;
        this.endFuel = endFuel;
        this.pilferageFuel = pilferageFuel;
        this.driverName = driverName;
        this.driverPhone = driverPhone;
        this.driverHomeHubCode = driverHomeHubCode;
        this.hubSupervisorOnDutyName = hubSupervisorOnDutyName;
        this.hubSupervisorOnDutyPhone = hubSupervisorOnDutyPhone;
        this.lastHubCode = lastHubCode;
        this.nextHubCode = nextHubCode;
        this.location = location;
        this.locationDescription = locationDescription;
        this.pilferageActionType = pilferageActionType;
        this.pilferageCategoryFeedback = pilferageCategoryFeedback;
        this.pilferageType = pilferageType;
        this.fuelSensorStatus = fuelSensorStatus;
        this.tripType = tripType;
        this.currentRoute = currentRoute;
        this.tripCode = tripCode;
        this.pilferageConfidenceScoreInfo = pilferageConfidenceScoreInfo;
        this.ticketURL = ticketURL;
        // The last parameter maps to the last declared field. When a field is added, it must be
        // appended to the field list, the annotation names, the parameters and these assignments
        // in the same position.
        this.pilferageClassification = pilferageClassification;
    }
}
