/*
 * Mutable MongoDB document for the vehicle_filling_adherance_rule collection. It pairs a filling
 * location, the current and previous route and a vehicle type with tank and filling quantities.
 * Lombok adds the getters and toString, and the setters assign directly.
 */
package com.dortavik.fuel.common.model;

import lombok.Getter;
import lombok.ToString;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "vehicle_filling_adherance_rule")
@ToString
public class VehicleFillingAdherenceRule {

  @Getter
  private String fillingLocation;

  @Getter
  private String currentRoute;

  @Getter
  private String previousRoute;

  @Getter
  private String vehicleType;

  /**
   * Both quantities are boxed and may be null when absent.
   */
  @Getter
  private Double tankFuelQuantity;

  @Getter
  private Double fillingQuantity;

  public void setFillingLocation(final String fillingLocation) {
    this.fillingLocation = fillingLocation;
  }

  public void setCurrentRoute(final String currentRoute) {
    this.currentRoute = currentRoute;
  }

  public void setPreviousRoute(final String previousRoute) {
    this.previousRoute = previousRoute;
  }

  public void setVehicleType(final String vehicleType) {
    this.vehicleType = vehicleType;
  }

  public void setTankFuelQuantity(final Double tankFuelQuantity) {
    this.tankFuelQuantity = tankFuelQuantity;
  }

  public void setFillingQuantity(final Double fillingQuantity) {
    this.fillingQuantity = fillingQuantity;
  }

}
