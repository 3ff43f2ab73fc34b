/*
 * Carries one line-haul trip: its ids, client and route, vehicle, and the timestamps of each
 * stage. Lombok adds getters, setters and toString.
 */
package com.dortavik.fuel.common.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

/**
 * toString prints every field, and the Joda timestamps print in ISO 8601 form.
 */
@ToString
@JsonIgnoreProperties
@Getter
@Setter
public class LineHaulTripDto {

  /**
   * The id and route ids are boxed Longs, so they can be null when not set.
   */
  private Long id;
  private String vehicleType;
  private String clientCode;
  private DateTime dispatchTimestamp;
  private DateTime plannedTimestamp;
  private DateTime placedTimestamp;
  private DateTime departureTimestamp;
  private DateTime arrivalTimestamp;
  private DateTime schArrivalTimestamp;
  private DateTime closedTimestamp;
  private String vehicleNumber;
  private String tripCode;
  private Long clientRouteId;
  private Long routeId;
  private String routeName;
  private Double turnAroundTime;
  private DateTime placementTimestamp;
  private DateTime placementAssuranceDispatchTimestamp;
}
