/*
 * Holds one fuel pump's code, vendor, place and payment details, with Lombok getters, setters and
 * toString.
 */
package com.dortavik.fuel.common.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * With no arguments, ignoreUnknown stays false, so unknown JSON properties still fail unless the
 * mapper allows them.
 */
@JsonIgnoreProperties
@Getter
@Setter
@ToString
public class FuelPumpDataDto {

  private String fuelPumpCode;
  private String vendorName;
  private String city;
  private String state;
  /**
   * The JSON property name follows the getter, lattitude, as spelled.
   */
  private Double lattitude;
  private Double longitude;
  private String paymentMode;
  private String nearestPitStop;
  private String fuelPumpType;
  private String cityCode;
}
