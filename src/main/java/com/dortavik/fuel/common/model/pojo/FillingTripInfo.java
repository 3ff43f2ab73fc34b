/*
 * Holds one fuel filling together with the route context around it and the adherence outcome, as a
 * mutable object made through a nested builder. The builder collects values one call at a time,
 * and build() passes them all to the package-private constructor, so code outside this package
 * creates instances only through builder(). Every field is an object type, so any value not given
 * to the builder stays null. The public setters let the same instance be changed in place after it
 * is built.
 */
package com.dortavik.fuel.common.model.pojo;

import com.dortavik.common.enums.VehiclePlanningStatus;
import com.dortavik.common.enums.VehicleType;

import org.joda.time.DateTime;

/**
 * No equals or hashCode is defined, so two instances holding the same values still compare as
 * different objects in sets, maps and list lookups.
 */
public class FillingTripInfo {
  /**
   * The service copies this from the source filling record and later uses it to find that record
   * again, so it must stay unchanged between insertion and copy-back.
   */
  private String id;
  private String vehicleNumber;
  /**
   * Joda DateTime values are immutable, so keeping the caller's reference means later changes
   * elsewhere cannot alter these times.
   */
  private DateTime startDateTime;
  private DateTime endDateTime;
  /**
   * Start, end and filled amounts are stored as given; nothing here checks that they agree with
   * each other, and any of them may be null.
   */
  private Double startFuel;
  private Double endFuel;
  private Double filledFuel;
  /**
   * The service fills this from the source filling's nearest pit stop code.
   */
  private String nearestPitStop;
  /**
   * The service sets RUNNING when exactly one surrounding vehicle planning was found, and CLOSED
   * otherwise.
   */
  private VehiclePlanningStatus tripStatus;
  /**
   * With RUNNING only currentRoute is set; with CLOSED only prevRoute and nextRoute are set, so
   * the other route fields stay null.
   */
  private String prevRoute;
  private String nextRoute;
  private String currentRoute;
  private VehicleType vehicleType;
  /**
   * The service leaves these five adherence fields null when it builds the object; after the rules
   * fire it copies whatever values they hold back onto the stored filling.
   */
  private Boolean checkedForAdherence;
  private Boolean compliedQuantityAdherence;
  private Boolean compliedLocationAdherence;
  private String complianceNearestPitStopLocation;
  private Double complianceFuelQuantity;

  /**
   * Arguments arrive in field declaration order and must line up with the call in build(); many
   * neighbouring parameters share a type (String, Double, Boolean), so a swapped position still
   * compiles and quietly stores values in the wrong fields.
   */
  FillingTripInfo(String id, String vehicleNumber, DateTime startDateTime, DateTime endDateTime,
      Double startFuel,
      Double endFuel, Double filledFuel, String nearestPitStop, VehiclePlanningStatus tripStatus,
      String prevRoute, String nextRoute, String currentRoute, VehicleType vehicleType,
      Boolean checkedForAdherence, Boolean compliedQuantityAdherence,
      Boolean compliedLocationAdherence, String complianceNearestPitStopLocation,
      Double complianceFuelQuantity) {
    this.id = id;
    this.vehicleNumber = vehicleNumber;
    this.startDateTime = startDateTime;
    this.endDateTime = endDateTime;
    this.startFuel = startFuel;
    this.endFuel = endFuel;
    this.filledFuel = filledFuel;
    this.nearestPitStop = nearestPitStop;
    this.tripStatus = tripStatus;
    this.prevRoute = prevRoute;
    this.nextRoute = nextRoute;
    this.currentRoute = currentRoute;
    this.vehicleType = vehicleType;
    this.checkedForAdherence = checkedForAdherence;
    this.compliedQuantityAdherence = compliedQuantityAdherence;
    this.compliedLocationAdherence = compliedLocationAdherence;
    this.complianceNearestPitStopLocation = complianceNearestPitStopLocation;
    this.complianceFuelQuantity = complianceFuelQuantity;
  }

  /**
   * Each call returns a new builder, so separate builds share no state.
   */
  public static FillingTripInfoBuilder builder() {

    return new FillingTripInfoBuilder();
  }

  public String getId() {
    return this.id;
  }

  public String getVehicleNumber() {
    return this.vehicleNumber;
  }

  public DateTime getStartDateTime() {
    return this.startDateTime;
  }

  public DateTime getEndDateTime() {
    return this.endDateTime;
  }

  public Double getStartFuel() {
    return this.startFuel;
  }

  public Double getEndFuel() {
    return this.endFuel;
  }

  public Double getFilledFuel() {
    return this.filledFuel;
  }

  public String getNearestPitStop() {
    return this.nearestPitStop;
  }

  public VehiclePlanningStatus getTripStatus() {
    return this.tripStatus;
  }

  public String getPrevRoute() {
    return this.prevRoute;
  }

  public String getNextRoute() {
    return this.nextRoute;
  }

  public String getCurrentRoute() {
    return this.currentRoute;
  }

  public VehicleType getVehicleType() {
    return this.vehicleType;
  }

  /**
   * These Boolean getters return the wrapper, which is null when nothing set it; unboxing it
   * directly in a condition would throw a NullPointerException.
   */
  public Boolean getCheckedForAdherence() {
    return this.checkedForAdherence;
  }

  public Boolean getCompliedQuantityAdherence() {
    return this.compliedQuantityAdherence;
  }

  public Boolean getCompliedLocationAdherence() {
    return this.compliedLocationAdherence;
  }

  public String getComplianceNearestPitStopLocation() {
    return this.complianceNearestPitStopLocation;
  }

  public Double getComplianceFuelQuantity() {
    return this.complianceFuelQuantity;
  }

  /**
   * Public setters keep the object mutable after build(); the service keeps the same instance both
   * in the rule session and in its own list, so a change made through a setter is seen through
   * both references.
   */
  public void setId(String id) {
    this.id = id;
  }

  public void setVehicleNumber(String vehicleNumber) {
    this.vehicleNumber = vehicleNumber;
  }

  public void setStartDateTime(DateTime startDateTime) {
    this.startDateTime = startDateTime;
  }

  public void setEndDateTime(DateTime endDateTime) {
    this.endDateTime = endDateTime;
  }

  public void setStartFuel(Double startFuel) {
    this.startFuel = startFuel;
  }

  public void setEndFuel(Double endFuel) {
    this.endFuel = endFuel;
  }

  public void setFilledFuel(Double filledFuel) {
    this.filledFuel = filledFuel;
  }

  public void setNearestPitStop(String nearestPitStop) {
    this.nearestPitStop = nearestPitStop;
  }

  public void setTripStatus(VehiclePlanningStatus tripStatus) {
    this.tripStatus = tripStatus;
  }

  public void setPrevRoute(String prevRoute) {
    this.prevRoute = prevRoute;
  }

  public void setNextRoute(String nextRoute) {
    this.nextRoute = nextRoute;
  }

  public void setCurrentRoute(String currentRoute) {
    this.currentRoute = currentRoute;
  }

  public void setVehicleType(VehicleType vehicleType) {
    this.vehicleType = vehicleType;
  }

  public void setCheckedForAdherence(Boolean checkedForAdherence) {
    this.checkedForAdherence = checkedForAdherence;
  }

  public void setCompliedQuantityAdherence(Boolean compliedQuantityAdherence) {
    this.compliedQuantityAdherence = compliedQuantityAdherence;
  }

  public void setCompliedLocationAdherence(Boolean compliedLocationAdherence) {
    this.compliedLocationAdherence = compliedLocationAdherence;
  }

  public void setComplianceNearestPitStopLocation(String complianceNearestPitStopLocation) {
    this.complianceNearestPitStopLocation = complianceNearestPitStopLocation;
  }

  public void setComplianceFuelQuantity(Double complianceFuelQuantity) {
    this.complianceFuelQuantity = complianceFuelQuantity;
  }

  /**
   * Reads every field through its getter in declaration order and prints null for unset values.
   */
  @Override
  public String toString() {
    return "FillingTripInfo(id=" + this.getId() + ", vehicleNumber=" + this.getVehicleNumber() + ", startDateTime=" + this.getStartDateTime() + ", endDateTime=" + this.getEndDateTime() + ", startFuel=" + this.getStartFuel() + ", endFuel=" + this.getEndFuel() + ", filledFuel=" + this.getFilledFuel() + ", nearestPitStop=" + this.getNearestPitStop() + ", tripStatus=" + this.getTripStatus() + ", prevRoute=" + this.getPrevRoute() + ", nextRoute=" + this.getNextRoute() + ", currentRoute=" + this.getCurrentRoute() + ", vehicleType=" + this.getVehicleType() + ", checkedForAdherence=" + this.getCheckedForAdherence() + ", compliedQuantityAdherence=" + this.getCompliedQuantityAdherence() + ", compliedLocationAdherence=" + this.getCompliedLocationAdherence() + ", complianceNearestPitStopLocation=" + this.getComplianceNearestPitStopLocation() + ", complianceFuelQuantity=" + this.getComplianceFuelQuantity() + ")";
  }

  /**
   * Each setter-style method stores its value and returns this same builder for chaining; calling
   * one twice keeps only the last value.
   */
  public static class FillingTripInfoBuilder {
    private String id;
    private String vehicleNumber;
    private DateTime startDateTime;
    private DateTime endDateTime;
    private Double startFuel;
    private Double endFuel;
    private Double filledFuel;
    private String nearestPitStop;
    private VehiclePlanningStatus tripStatus;
    private String prevRoute;
    private String nextRoute;
    private String currentRoute;
    private VehicleType vehicleType;
    private Boolean checkedForAdherence;
    private Boolean compliedQuantityAdherence;
    private Boolean compliedLocationAdherence;
    private String complianceNearestPitStopLocation;
    private Double complianceFuelQuantity;

    /**
     * Package-private, so callers outside this package obtain a builder through
     * FillingTripInfo.builder().
     */
    FillingTripInfoBuilder() {
    }

    public FillingTripInfo.FillingTripInfoBuilder id(String id) {
      this.id = id;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder vehicleNumber(String vehicleNumber) {
      this.vehicleNumber = vehicleNumber;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder startDateTime(DateTime startDateTime) {
      this.startDateTime = startDateTime;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder endDateTime(DateTime endDateTime) {
      this.endDateTime = endDateTime;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder startFuel(Double startFuel) {
      this.startFuel = startFuel;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder endFuel(Double endFuel) {
      this.endFuel = endFuel;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder filledFuel(Double filledFuel) {
      this.filledFuel = filledFuel;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder nearestPitStop(String nearestPitStop) {
      this.nearestPitStop = nearestPitStop;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder tripStatus(VehiclePlanningStatus tripStatus) {
      this.tripStatus = tripStatus;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder prevRoute(String prevRoute) {
      this.prevRoute = prevRoute;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder nextRoute(String nextRoute) {
      this.nextRoute = nextRoute;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder currentRoute(String currentRoute) {
      this.currentRoute = currentRoute;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder vehicleType(VehicleType vehicleType) {
      this.vehicleType = vehicleType;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder checkedForAdherence(Boolean checkedForAdherence) {
      this.checkedForAdherence = checkedForAdherence;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder compliedQuantityAdherence(Boolean compliedQuantityAdherence) {
      this.compliedQuantityAdherence = compliedQuantityAdherence;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder compliedLocationAdherence(Boolean compliedLocationAdherence) {
      this.compliedLocationAdherence = compliedLocationAdherence;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder complianceNearestPitStopLocation(String complianceNearestPitStopLocation) {
      this.complianceNearestPitStopLocation = complianceNearestPitStopLocation;
      return this;
    }

    public FillingTripInfo.FillingTripInfoBuilder complianceFuelQuantity(Double complianceFuelQuantity) {
      this.complianceFuelQuantity = complianceFuelQuantity;
      return this;
    }

    /**
     * Creates a new object from the builder's current values on every call, so the builder can be
     * reused; later builder calls do not touch objects already built, though both hold the same
     * references to the values passed in.
     */
    public FillingTripInfo build() {
      return new FillingTripInfo(this.id, this.vehicleNumber, this.startDateTime, this.endDateTime, this.startFuel, this.endFuel, this.filledFuel, this.nearestPitStop, this.tripStatus, this.prevRoute, this.nextRoute, this.currentRoute, this.vehicleType, this.checkedForAdherence, this.compliedQuantityAdherence, this.compliedLocationAdherence, this.complianceNearestPitStopLocation, this.complianceFuelQuantity);
    }

    /**
     * Reads the builder's fields directly, so it shows the values the next build() would use.
     */
    @Override
    public String toString() {
      return "FillingTripInfo.FillingTripInfoBuilder(id=" + this.id + ", vehicleNumber=" + this.vehicleNumber + ", startDateTime=" + this.startDateTime + ", endDateTime=" + this.endDateTime + ", startFuel=" + this.startFuel + ", endFuel=" + this.endFuel + ", filledFuel=" + this.filledFuel + ", nearestPitStop=" + this.nearestPitStop + ", tripStatus=" + this.tripStatus + ", prevRoute=" + this.prevRoute + ", nextRoute=" + this.nextRoute + ", currentRoute=" + this.currentRoute + ", vehicleType=" + this.vehicleType + ", checkedForAdherence=" + this.checkedForAdherence + ", compliedQuantityAdherence=" + this.compliedQuantityAdherence + ", compliedLocationAdherence=" + this.compliedLocationAdherence + ", complianceNearestPitStopLocation=" + this.complianceNearestPitStopLocation + ", complianceFuelQuantity=" + this.complianceFuelQuantity + ")";
    }
  }
}
