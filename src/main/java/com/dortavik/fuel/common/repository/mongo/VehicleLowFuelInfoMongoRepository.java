/*
 * Spring Data MongoDB repository for VehicleLowFuelInfo records, offering window queries on three
 * timestamps and a latest-by-end lookup filtered on isActive.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.VehicleLowFuelInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleLowFuelInfoMongoRepository extends MongoRepository<VehicleLowFuelInfo, String> {

    /**
     * Each of the three window finders tests a different field: addedDateTime, startDateTime or
     * endDateTime.
     */
    List<VehicleLowFuelInfo> findByAddedDateTimeBetween(DateTime startTime, DateTime endTime);

    List<VehicleLowFuelInfo> findByStartDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

    List<VehicleLowFuelInfo> findByEndDateTimeBetween(DateTime startDateTime, DateTime endDateTime);

    /**
     * Most recent by endDateTime among the vehicle's records with that isActive value; null when
     * none.
     */
    VehicleLowFuelInfo findTopByVehicleNumberAndIsActiveOrderByEndDateTimeDesc(String vehicleNumber, Boolean isActive);

    List<VehicleLowFuelInfo> findByIsActive(Boolean isActive);

}
