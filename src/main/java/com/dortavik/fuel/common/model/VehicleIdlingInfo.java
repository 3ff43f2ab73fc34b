/*
 * Holds one vehicle idling episode as a document in the vehicle_idling_info collection. It is a
 * plain data holder with Lombok-generated accessors, builder and constructors, and it has no logic
 * of its own.
 */
package com.dortavik.fuel.common.model;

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

@Getter
@Setter
@ToString
@Document(collection = "vehicle_idling_info")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VehicleIdlingInfo {

  @Id private String id;

  @Field private String vehicleNumber;

  @Field private String vehicleType;

  @Field private DateTime startDateTime;

  @Field private DateTime endDateTime;

  @Field private DateTime addedDateTime;

  /**
   * The duration is stored as its own value and is not derived from startDateTime and endDateTime
   * here, so writers must keep it consistent with them.
   */
  @Field private Double idlingTimeInMinutes;

  /**
   * The 2dsphere index supports geospatial queries on where the idling happened.
   */
  @GeoSpatialIndexed(type = GeoSpatialIndexType.GEO_2DSPHERE)
  private GeoJsonPoint location;

  @Field private String locationDescription;

  /**
   * Boxed Booleans can be null, so readers must treat a missing value separately from false.
   */
  @Field private Boolean isActive;

  @Field private Boolean actionTaken;

  @Field private String startHub;

  @Field private String endHub;

  @Field private String tripCode;

  @Field private String clientCode;
}
