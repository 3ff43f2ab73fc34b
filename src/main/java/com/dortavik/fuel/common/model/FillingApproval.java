/*
 * Mutable MongoDB document for the filling_approval collection. It records the fuel approved for a
 * vehicle at a pit stop and the fillings it was matched to. Lombok adds a getter for each field
 * and a toString over all of them. The setters are written out and assign directly, with no
 * checks.
 */
package com.dortavik.fuel.common.model;

import com.dortavik.fuel.common.enums.MatchingStatus;

import java.util.List;

import lombok.Getter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "filling_approval")
@ToString
public class FillingApproval {

  /**
   * If left null, Spring Data MongoDB generates an id when the document is first saved.
   */
  @Id
  @Getter
  private String id;

  @Field
  @Getter
  private String vehicleNumber;

  @Field
  @Getter
  private String pitStopLocation;

  @Field
  @Getter
  private DateTime approvalDateTime;

  /**
   * Boxed, so a missing amount stays null; unboxing it then throws NullPointerException.
   */
  @Field
  @Getter
  private Double approvedAmountInLitres;

  @Field
  @Getter
  private MatchingStatus matchingStatus;

  /**
   * The setter keeps the caller's list itself, so later changes to that list show here.
   */
  @Field
  @Getter
  private List<String> fillingIds;

  public void setId(final String id) {
    this.id = id;
  }

  public void setVehicleNumber(final String vehicleNumber) {
    this.vehicleNumber = vehicleNumber;
  }

  public void setPitStopLocation(final String pitStopLocation) {
    this.pitStopLocation = pitStopLocation;
  }

  public void setApprovalDateTime(final DateTime approvalDateTime) {
    this.approvalDateTime = approvalDateTime;
  }

  public void setApprovedAmountInLitres(final Double approvedAmountInLitres) {
    this.approvedAmountInLitres = approvedAmountInLitres;
  }

  public void setMatchingStatus(final MatchingStatus matchingStatus) {
    this.matchingStatus = matchingStatus;
  }

  public void setFillingIds(final List<String> fillingIds) {
    this.fillingIds = fillingIds;
  }
}
