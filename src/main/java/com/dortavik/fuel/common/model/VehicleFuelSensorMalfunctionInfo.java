/*
 * Stores one fuel sensor malfunction event for a vehicle as a MongoDB document and lets it be
 * turned into a ticket through the Ticketable interface. Lombok generates the getters, setters,
 * builder, constructors and toString. The two ticket methods are built on these generated members:
 * getTicketableContent uses toString for the ticket description and the getters for the summary,
 * while getEventId combines the class name with the document id.
 */
package com.dortavik.fuel.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.common.client.Ticketable;
import com.dortavik.common.enums.EngineStatus;
import com.dortavik.common.enums.TicketComponent;
import com.dortavik.common.model.pojo.TicketableContent;
import com.dortavik.fuel.common.enums.FuelSensorMalfunctionActionType;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexType;
import org.springframework.data.mongodb.core.index.GeoSpatialIndexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Builder
@Getter
@Setter
@ToString
@Document(collection = "vehicle_fuel_sensor_malfunction_info")
@NoArgsConstructor
@AllArgsConstructor
public class VehicleFuelSensorMalfunctionInfo implements Ticketable {

  @Id
  private String id;

  @Field
  private String vehicleNumber;

  @Field
  private String vehicleType;

  @Field
  private DateTime startDateTime;

  @Field
  private DateTime endDateTime;

  @Field
  private DateTime addedDateTime;

  @Field
  private String driverName;

  @Field
  private String driverPhone;

  @Field
  private Double startFuel;

  @Field
  private Double endFuel;

  /**
   * The 2dsphere index lets MongoDB answer distance and area queries on this point, so it must
   * hold a GeoJSON point in longitude and latitude order.
   */
  @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
  private GeoJsonPoint location;

  @Field
  private String locationDescription;

  @Field
  private EngineStatus lastEngineStatus;

  @Field
  private FuelSensorMalfunctionActionType fuelSensorMalfunctionActionType;

  @Field
  private String currentRoute;

  @Field
  private String tripCode;

  @Field
  private URL ticketURL;

  @Override
  @JsonIgnore
  public String getEventId() {
    // Gives a key like "com.dortavik.fuel.common.model.VehicleFuelSensorMalfunctionInfo:abc" that
    // stays distinct from other Ticketable types sharing an id; an unsaved record with a null id
    // yields the suffix "null".
    return String.format("%s:%s", VehicleFuelSensorMalfunctionInfo.class.getName(), getId());
  }

  @Override
  @JsonIgnore
  public TicketableContent getTicketableContent() {
    TicketableContent ticketableContent = new TicketableContent();
    ticketableContent.setTicketComponent(TicketComponent.SENSOR_MALFUNCTION);
    // The description is the Lombok toString, so it lists every field, including driverPhone and
    // ticketURL.
    ticketableContent.setDescription(toString());
    // Null fields print as "null", and the start time prints in Joda's ISO-8601 form, e.g. "[ V1 ]
    // - Sensor Malfunction by X at 2020-01-01T10:00:00.000Z".
    ticketableContent.setSummary(String.format("[ %s ] - Sensor Malfunction by %s at %s",
        getVehicleNumber(), getDriverName(), getStartDateTime()));
    return ticketableContent;
  }
}
