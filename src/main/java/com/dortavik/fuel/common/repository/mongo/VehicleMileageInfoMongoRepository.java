/*
 * Spring Data MongoDB repository for VehicleMileageInfo records, filtered by vehicleType,
 * FuelReportType and FuelSensorStatus over a time window.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleMileageInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface VehicleMileageInfoMongoRepository extends MongoRepository<VehicleMileageInfo, String> {

    /**
     * Overlap test: endDateTime >= startDate and startDateTime <= endDate, so a span crossing
     * either window edge is included. For example, a 23:00–01:00 record matches a window from
     * 00:00 to 06:00.
     */
    List<VehicleMileageInfo> findByVehicleTypeAndEndDateTimeGreaterThanEqualAndStartDateTimeLessThanEqual(
            String vehicleType, DateTime startDate, DateTime endDate);

    List<VehicleMileageInfo> findByVehicleTypeAndFuelReportTypeAndEndDateTimeGreaterThanEqualAndStartDateTimeLessThanEqual(
        String vehicleType, FuelReportType fuelReportType, DateTime startDate, DateTime endDate);

    /**
     * Unlike the two overlap finders above, this finder and the ones below require the record to
     * lie wholly inside the window, so the same 23:00–01:00 record is excluded.
     */
    List<VehicleMileageInfo> findByVehicleTypeAndFuelSensorStatusAndFuelReportTypeAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(
        String vehicleType, FuelSensorStatus fuelSensorStatus, FuelReportType fuelReportType, DateTime startDate, DateTime endDate);

    List<VehicleMileageInfo> findByStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(
            DateTime startDate, DateTime endDate);

    List<VehicleMileageInfo> findByStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqualAndFuelReportType(
        DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);
}
