/*
 * Mutable MongoDB document for the filling_invoice collection. It holds one fuel slip for a
 * vehicle, with its pump and place, the filled and detected quantities, an accuracy figure, the
 * rate and amount, and the outcome of matching the slip to fillings. Lombok supplies the getters
 * and toString. Each hand-written setter assigns its argument unchanged.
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

@Document(collection = "filling_invoice")
@ToString
public class FillingInvoice {

    /**
     * A null id is filled in by Spring Data MongoDB on first save; when an id is set, save
     * replaces the document with that id.
     */
    @Id
    @Getter
    private String id;

    @Field
    @Getter
    private String vehicleNumber;

    @Field
    @Getter
    private String slipNumber;

    /**
     * There are two separate timestamps, one for when the slip was issued and one for when it was
     * uploaded, and nothing here checks their order.
     */
    @Field
    @Getter
    private DateTime slipDateTime;

    @Field
    @Getter
    private DateTime uploadDateTime;

    @Field
    @Getter
    private String pitStopLocation;

    @Field
    @Getter
    private String pumpCode;

    @Field
    @Getter
    private String location;

    /**
     * All numeric fields are boxed Doubles and may be null. No relation between amount, rate and
     * the detected figures is computed or checked here.
     */
    @Field
    @Getter
    private Double amountFilled;

    @Field
    @Getter
    private Double detectedAmountFilled;

    @Field
    @Getter
    private Double detectionAccuracyPercentage;

    @Field
    @Getter
    private Double rate;

    @Field
    @Getter
    private Double amount;

    /**
     * Spring Data stores this as the constant's name, so renaming a MatchingStatus constant stops
     * existing documents from being read back.
     */
    @Field
    @Getter
    private MatchingStatus matchingStatus;

    @Field
    @Getter
    private String remarks;

    /**
     * The setter stores the given list reference, not a copy.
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

    public void setSlipNumber(final String slipNumber) {
      this.slipNumber = slipNumber;
    }

    public void setSlipDateTime(final DateTime slipDateTime) {
      this.slipDateTime = slipDateTime;
    }

    public void setUploadDateTime(final DateTime uploadDateTime) {
      this.uploadDateTime = uploadDateTime;
    }

    public void setPitStopLocation(final String pitStopLocation) {
      this.pitStopLocation = pitStopLocation;
    }

    public void setPumpCode(final String pumpCode) {
      this.pumpCode = pumpCode;
    }

    public void setLocation(final String location) {
      this.location = location;
    }

    public void setAmountFilled(final Double amountFilled) {
      this.amountFilled = amountFilled;
    }

    public void setDetectedAmountFilled(final Double detectedAmountFilled) {
      this.detectedAmountFilled = detectedAmountFilled;
    }

    public void setDetectionAccuracyPercentage(final Double detectionAccuracyPercentage) {
      this.detectionAccuracyPercentage = detectionAccuracyPercentage;
    }

    public void setRate(final Double rate) {
      this.rate = rate;
    }

    public void setAmount(final Double amount) {
      this.amount = amount;
    }

    public void setMatchingStatus(final MatchingStatus matchingStatus) {
      this.matchingStatus = matchingStatus;
    }

    public void setRemarks(final String remarks) {
      this.remarks = remarks;
    }

    public void setFillingIds(final List<String> fillingIds) {
      this.fillingIds = fillingIds;
    }
}
