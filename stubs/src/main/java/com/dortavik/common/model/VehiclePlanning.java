package com.dortavik.common.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stand-in for the maker's shared library (not available here); see README. One planned trip of
 * a vehicle on a route.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "vehicle_planning")
public class VehiclePlanning {
  @Id private String id;
  private String vehicleNumber;
  private DateTime startDateTime;
  private DateTime endDateTime;
  private VehicleRoute vehicleRoute;
}
