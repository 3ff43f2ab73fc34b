/*
 * Pairs a vehicle number with an updated sensor status, with Lombok accessors and both
 * constructors; unknown JSON properties are skipped when read.
 */
package com.dortavik.fuel.common.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateFuelSensorStatusDTO {
  private String vehicleNumber;
  /**
   * The status is a plain String, not FuelSensorStatus, so no value is checked here.
   */
  private String updatedStatus;
}
