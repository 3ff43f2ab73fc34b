/*
 * Holds one record of the fuel_sensor_tamper_data collection. Each record has a vehicle and trip
 * with its pilot, a window from startTime to endTime with a fuel reading at each end, a count, an
 * active flag with reason and comments, a position given as text and as coordinates, three hub
 * names, and vehicle and engine status. FuelSensorTamperingInfoMongoRepository selects records by
 * a range on addedTime. All values pass through plain getters and setters with no checks. count is
 * the only primitive field, so it reads 0 rather than null when unset.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.common.enums.EngineStatus;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.enums.VehicleStatus;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "fuel_sensor_tamper_data")
public class FuelSensorTamperingInfo {

    /**
     * String key mapped to MongoDB's _id. It stays null until the first save assigns one.
     */
    @Id
    private String                  id;

    @Field
    private String                  vehicleNumber;

    @Field
    private String                  tripCode;

    @Field
    private String                  pilotName;

    @Field
    private String                  pilotCode;

    /**
     * Joda DateTime, converted to and from a BSON date by Spring Data. Nothing here requires
     * startTime to come before endTime.
     */
    @Field
    private DateTime                startTime;

    @Field
    private DateTime                endTime;

    /**
     * Primitive int, so a new instance or a document lacking this field gives 0, and 0 cannot be
     * told apart from a count that was never recorded.
     */
    @Field
    private int                     count;

    @Field
    private VehicleType             vehicleType;

    /**
     * Fuel reading matched with startTime, as endFuel is with endTime. Both are Double wrappers,
     * so a difference between them must check for null on each side first.
     */
    @Field
    private Double                  startFuel;

    @Field
    private Double                  endFuel;

    /**
     * Boolean wrapper with three states: true, false and null. The getter is getIsActive, so bean
     * tools see the property as isActive.
     */
    @Field
    private Boolean                 isActive;

    /**
     * Free text with no fixed set of values, kept apart from comments.
     */
    @Field
    private String                  reason;

    @Field
    private String                  comments;

    /**
     * Textual place kept next to the numeric longitude and latitude. The class does not keep the
     * two forms consistent or range-check the coordinates.
     */
    @Field
    private String                  location;

    @Field
    private Double                  longitude;

    @Field
    private Double                  latitude;

    /**
     * prevHub, nextHub and nearestHub are plain strings, each set independently, and any of them
     * may be null.
     */
    @Field
    private String                  prevHub;

    @Field
    private String                  nextHub;

    @Field
    private String                  nearestHub;

    /**
     * Enum from the fuel package, unlike EngineStatus and VehicleType, which come from the common
     * enums package.
     */
    @Field
    private VehicleStatus           vehicleStatus;

    /**
     * The only field the repository queries by range. A record whose addedTime is null or missing
     * does not match a date range in MongoDB and is skipped by findByAddedTimeBetween.
     */
    @Field
    private DateTime                addedTime;

    @Field
    private EngineStatus            lastEngineStatus;

    public String getId() {
        return id;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getTripCode() {
        return tripCode;
    }

    public String getPilotName() {
        return pilotName;
    }

    public String getPilotCode() {
        return pilotCode;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public Double getStartFuel() {
        return startFuel;
    }

    public Double getEndFuel() {
        return endFuel;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getReason() {
        return reason;
    }

    public String getComments() {
        return comments;
    }

    public String getLocation() {
        return location;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getPrevHub() {
        return prevHub;
    }

    public String getNextHub() {
        return nextHub;
    }

    public String getNearestHub() {
        return nearestHub;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public DateTime getAddedTime() {
        return addedTime;
    }

    public EngineStatus getLastEngineStatus() {
        return lastEngineStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setTripCode(String tripCode) {
        this.tripCode = tripCode;
    }

    public void setPilotName(String pilotName) {
        this.pilotName = pilotName;
    }

    public void setPilotCode(String pilotCode) {
        this.pilotCode = pilotCode;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setStartFuel(Double startFuel) {
        this.startFuel = startFuel;
    }

    public void setEndFuel(Double endFuel) {
        this.endFuel = endFuel;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setPrevHub(String prevHub) {
        this.prevHub = prevHub;
    }

    public void setNextHub(String nextHub) {
        this.nextHub = nextHub;
    }

    public void setNearestHub(String nearestHub) {
        this.nearestHub = nearestHub;
    }

    public void setVehicleStatus(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public void setAddedTime(DateTime addedTime) {
        this.addedTime = addedTime;
    }

    public void setLastEngineStatus(EngineStatus lastEngineStatus) {
        this.lastEngineStatus = lastEngineStatus;
    }

    @Override
    public String toString() {
        // Joins every field through its getter. Null values print as "null", and the Joda times
        // print in their ISO form.
        return "FuelSensorTamperingInfo(id=" + this.getId() + ", vehicleNumber="
                + this.getVehicleNumber() + ", tripCode=" + this.getTripCode() + ", pilotName="
                + this.getPilotName() + ", pilotCode=" + this.getPilotCode() + ", startTime="
                + this.getStartTime() + ", endTime=" + this.getEndTime() + ", count="
                + this.getCount() + ", vehicleType=" + this.getVehicleType() + ", startFuel="
                + this.getStartFuel() + ", endFuel=" + this.getEndFuel() + ", isActive="
                + this.getIsActive() + ", reason=" + this.getReason() + ", comments="
                + this.getComments() + ", location=" + this.getLocation() + ", longitude="
                + this.getLongitude() + ", latitude=" + this.getLatitude() + ", prevHub="
                + this.getPrevHub() + ", nextHub=" + this.getNextHub() + ", nearestHub="
                + this.getNearestHub() + ", vehicleStatus=" + this.getVehicleStatus()
                + ", addedTime=" + this.getAddedTime() + ", lastEngineStatus="
                + this.getLastEngineStatus() + ")";
    }

}
