/*
 * Spring Data repository for VehicleFuelSensorInfo documents, whose time span lives in startTime
 * and endTime rather than the startDateTime and endDateTime fields used elsewhere.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFuelSensorInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface VehicleFuelSensorInfoMongoRepository extends CrudRepository<VehicleFuelSensorInfo,String> {

    /**
     * Containment: only records lying wholly inside the window match. The two FuelReportType
     * variants add an equality filter, and the last also restricts to one vehicle.
     */
    List<VehicleFuelSensorInfo> findByStartTimeGreaterThanEqualAndEndTimeLessThanEqual(DateTime startDate, DateTime endDate);

    List<VehicleFuelSensorInfo> findByStartTimeGreaterThanEqualAndEndTimeLessThanEqualAndFuelReportType(
        DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

    List<VehicleFuelSensorInfo> findByVehicleNumberAndStartTimeGreaterThanEqualAndEndTimeLessThanEqualAndFuelReportType(
        String vehicleNumber, DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);
}
