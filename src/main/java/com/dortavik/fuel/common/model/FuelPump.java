/*
 * Mutable MongoDB document for the fuel_pump collection, keyed by pump code. It holds the vendor,
 * city, state, payment mode, nearest pit stop, pump type and a GeoJSON location. Lombok generates
 * the getters and toString, and the setters assign directly.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.fuel.common.enums.FuelPumpType;

import lombok.Getter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexType;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "fuel_pump")
@ToString
public class FuelPump {

  /**
   * The pump code is the document _id, so saving a pump with an existing code overwrites that
   * document.
   */
  @Id
  @Getter
  private String fuelPumpCode;

  @Field
  @Getter
  private String vendorName;

  @Field
  @Getter
  private String city;

  @Field
  @Getter
  private String state;

  /**
   * Declares a 2dsphere index for geo queries; a GeoJsonPoint holds x as longitude and y as
   * latitude.
   */
  @Getter
  @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
  private GeoJsonPoint location;

  /**
   * Held as a plain String, so no PaymentMode check applies when it is set.
   */
  @Field
  @Getter
  private String paymentMode;

  @Field
  @Getter
  private String nearestPitStop;

  @Field
  @Getter
  private FuelPumpType fuelPumpType;     // adhoc, regular

  @Field
  @Getter
  private String cityCode;

  public void setFuelPumpCode(final String fuelPumpCode) {
    this.fuelPumpCode = fuelPumpCode;
  }

  public void setVendorName(final String vendorName) {
    this.vendorName = vendorName;
  }

  public void setCity(final String city) {
    this.city = city;
  }

  public void setState(final String state) {
    this.state = state;
  }

  public void setLocation(final GeoJsonPoint location) {
    this.location = location;
  }

  public void setPaymentMode(final String paymentMode) {
    this.paymentMode = paymentMode;
  }

  public void setNearestPitStop(final String nearestPitStop) {
    this.nearestPitStop = nearestPitStop;
  }

  public void setFuelPumpType(final FuelPumpType fuelPumpType) {
    this.fuelPumpType = fuelPumpType;
  }

  public void setCityCode(final String cityCode) {
    this.cityCode = cityCode;
  }

}
