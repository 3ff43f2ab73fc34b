/*
 * Turns optional filter fields into a Spring Data MongoDB Query over filling records. Each
 * non-null field adds criteria and null fields are skipped, so an instance with every field null
 * yields an empty query that matches every document. Lombok supplies the builder, constructors,
 * accessors and toString.
 */
package com.dortavik.fuel.common.model.pojo;

import com.dortavik.fuel.common.enums.DetectionType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
public class VehicleFillingInfoFilterParam {

    private Long startDate;
    private Long endDate;
    private String vehicleNumber;
    private Boolean compliedAdherence;
    private Boolean checkedForAdherence;
    private DetectionType detectionType;
    private Boolean invoiceRecieved;

    public Query toQuery() {
        Query query = new Query();
        // startDate and endDate are epoch millis, applied at a fixed +05:30 offset
        if (null != startDate && null != endDate) {
            // Both bounds go into one criterion on startDateTime because Query.addCriteria accepts
            // only one criterion per key. With both set, startDateTime must fall between them,
            // ends included.
            query.addCriteria(Criteria.where("startDateTime")
                    .gte(new DateTime(startDate, DateTimeZone.forOffsetHoursMinutes(5, 30)))
                    .lte(new DateTime(endDate, DateTimeZone.forOffsetHoursMinutes(5, 30))));
        } else if (null != startDate) {
            query.addCriteria(Criteria.where("startDateTime")
                    .gte(new DateTime(startDate, DateTimeZone.forOffsetHoursMinutes(5, 30))));
        } else if (null != endDate) {
            query.addCriteria(Criteria.where("startDateTime")
                    .lte(new DateTime(endDate, DateTimeZone.forOffsetHoursMinutes(5, 30))));
        }
        if (null != vehicleNumber) {
            query.addCriteria(Criteria.where("vehicleNumber").is(vehicleNumber));
        }
        if (null != compliedAdherence) {
            // True matches records already checked whose quantity and location adherence both
            // hold; unchecked records are left out for either value of this flag.
            if (true==compliedAdherence) {
                query.addCriteria(Criteria.where("checkedForAdherence").is(true).andOperator(
                        Criteria.where("compliedQuantityAdherence").is(true),
                        Criteria.where("compliedLocationAdherence").is(true)));
            } else {
                // False matches checked records that fail at least one of the two adherence tests.
                query.addCriteria(Criteria.where("checkedForAdherence").is(true).orOperator(
                        Criteria.where("compliedQuantityAdherence").is(false),
                        Criteria.where("compliedLocationAdherence").is(false)));
            }
        }
        // When compliedAdherence is set, its criterion already requires checkedForAdherence true,
        // so passing false here as well matches nothing.
        if (null != checkedForAdherence) {
            // Wrapped in $and, so it can stand beside the compliedAdherence criterion, which has
            // the same key.
            query.addCriteria(new Criteria().andOperator(Criteria.where("checkedForAdherence").is(checkedForAdherence)));
        }
        if (null != detectionType) {
            query.addCriteria(Criteria.where("detectionType").is(detectionType));
        }
        if (null != invoiceRecieved) {
            query.addCriteria(Criteria.where("invoiceRecieved").is(invoiceRecieved));
        }
        return query;
    }
}
