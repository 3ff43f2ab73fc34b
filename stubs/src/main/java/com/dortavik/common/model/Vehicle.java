package com.dortavik.common.model;

import com.dortavik.common.enums.FuelSensorStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/** Stand-in for the maker's shared library (not available here); see README. */
@Getter
@Setter
@NoArgsConstructor
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class Vehicle {
  private String vehicleNumber;
  private String vehicleType;
  private FuelSensorStatus fuelSensorStatus;
}
