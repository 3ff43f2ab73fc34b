/*
 * Mutable base event that holds a type label and a Joda timestamp, with Lombok accessors and a
 * no-argument constructor.
 */
package com.dortavik.fuel.common.dto;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.joda.time.DateTime;

@Getter
@Setter
@NoArgsConstructor
public class VehicleBaseEvent {

  protected String eventType;
  protected DateTime eventTimestamp;

  /**
   * Names the parameters in order, so bean-aware libraries can bind properties to them by name.
   */
  @ConstructorProperties({"eventType", "eventTimestamp"})
  public VehicleBaseEvent(String eventType, DateTime eventTimestamp) {
    this.eventType = eventType;
    this.eventTimestamp = eventTimestamp;
  }
}
