/*
 * Describes a fuel event on top of VehicleBaseEvent: the vehicle, the time window, fuel levels,
 * location and pump. Lombok generates the accessors and both constructors.
 */
package com.dortavik.fuel.common.dto;

import com.dortavik.common.enums.FuelSensorStatus;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class FuelEvent extends VehicleBaseEvent {

  /**
   * Lombok's all-args constructor takes only the fields declared here, in this order, so
   * reordering them changes its parameters.
   */
  private String fuelDeskFuelingId;
  private Double latitude;
  private Double longitude;
  private String vehicleNumber;
  private String vehicleType;
  private DateTime startDateTime;
  private DateTime endDateTime;
  private Double startFuel;
  private Double endFuel;
  private Double filledFuel;
  private String locationDescription;
  /**
   * Nothing here keeps location in step with latitude and longitude; each is set on its own.
   */
  private GeoJsonPoint location;
  private String fuelPumpCode;
  private FuelSensorStatus fuelSensorStatus;
  private String tripCode;
}
