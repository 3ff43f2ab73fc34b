/*
 * Holds one vehicle's fuel-sensor readings summary for a time window as a MongoDB document and
 * turns it into ticket data. getEventId keys tickets by class name and vehicle number, while
 * getTicketableContent builds a sensor-status summary from the vehicle number and status, with
 * Lombok's toString as the description.
 */
package com.dortavik.fuel.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.common.client.Ticketable;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.enums.TicketComponent;
import com.dortavik.common.model.pojo.TicketableContent;
import com.dortavik.fuel.common.enums.FuelReportType;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "vehicle_fuel_sensor_info")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class VehicleFuelSensorInfo implements Ticketable {

  @Id private String id;
  private String vehicleNumber;
  private DateTime startTime;
  private DateTime endTime;
  private Integer actualDataPoints;
  private Integer invalidDataPoints;
  private Integer nullValuedDataPoints;
  private Integer zeroValuedDataPoints;
  private Double totalDistanceCovered;
  private Double maximumFuelValue;
  private Double minimumFuelValue;
  private Double nullValueScore;
  private Double zeroValueScore;
  private Double fluctuationScore;
  private FuelReportType fuelReportType;
  private FuelSensorStatus fuelSensorStatus;

  @Transient private URL ticketURL;

  @JsonIgnore
  public String getEventId() {
    // No time field is included, so every window for vehicle "V1" shares the id
    // "com.dortavik.fuel.common.model.VehicleFuelSensorInfo:V1".
    return String.format("%s:%s", VehicleFuelSensorInfo.class.getName(), vehicleNumber);
  }

  @JsonIgnore
  public TicketableContent getTicketableContent() {
    // fuelSensorStatus must be set before this call, since calling toString on a null status
    // throws NullPointerException.
    return TicketableContent.builder()
            .ticketComponent(TicketComponent.SENSOR_STATUS)
            .description(this.toString())
            .summary(
                String.format(
                    "[ %s ] - Fuel Sensor Status %s",
                    this.getVehicleNumber(), this.getFuelSensorStatus().toString()))
            .build();
  }
}
