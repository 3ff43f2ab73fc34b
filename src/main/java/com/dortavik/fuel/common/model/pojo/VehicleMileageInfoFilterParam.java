/*
 * Builds a MongoDB Query for mileage records from three optional filters, skipping nulls so an
 * empty instance matches all documents. The start bound tests startDateTime and the end bound
 * tests endDateTime, so a record must lie wholly inside the range.
 */
package com.dortavik.fuel.common.model.pojo;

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
public class VehicleMileageInfoFilterParam {

    private Long startDate;
    private Long endDate;
    private String vehicleNumber;

    public Query toQuery() {
        Query query = new Query();
        // startDate and endDate are epoch millis, applied at a fixed +05:30 offset
        if (null != startDate) {
            query.addCriteria(Criteria.where("startDateTime")
                    .gte(new DateTime(startDate, DateTimeZone.forOffsetHoursMinutes(5, 30))));
        }
        // Separate addCriteria calls are allowed here because the two bounds use different keys.
        if (null != endDate) {
            query.addCriteria(Criteria.where("endDateTime")
                    .lte(new DateTime(endDate, DateTimeZone.forOffsetHoursMinutes(5, 30))));
        }
        if (null != vehicleNumber) {
            query.addCriteria(Criteria.where("vehicleNumber").is(vehicleNumber));
        }
        return query;
    }
}
