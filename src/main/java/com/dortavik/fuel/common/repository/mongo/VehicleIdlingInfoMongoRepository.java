/*
 * Spring Data MongoDB repository for VehicleIdlingInfo spans, which carry an isActive flag and a
 * clientCode.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.VehicleIdlingInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleIdlingInfoMongoRepository extends MongoRepository<VehicleIdlingInfo, String> {

    List<VehicleIdlingInfo> findByStartDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

    /**
     * Returns the vehicle's record with the given isActive value and the latest endDateTime, or
     * null.
     */
    VehicleIdlingInfo findTopByVehicleNumberAndIsActiveOrderByEndDateTimeDesc( String vehicleNumber,  Boolean isActive);

    List<VehicleIdlingInfo> findByIsActive(Boolean isActive);

    List<VehicleIdlingInfo> findByEndDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

    /**
     * ClientCodeIn becomes a MongoDB $in on clientCode, so an empty list matches nothing.
     */
    List<VehicleIdlingInfo> findByEndDateTimeBetweenAndClientCodeIn(DateTime startDateTime, DateTime endDateTime, List<String> clientCode);
}
