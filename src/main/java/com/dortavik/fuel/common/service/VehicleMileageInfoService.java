/*
 * Declares mileage records over a Joda DateTime window: generation for all vehicles or one
 * vehicle, optionally by FuelReportType, and reads by type, sensor status and report type, by
 * filter object or by id. It also covers single and batch saves, create, update and delete, and
 * aggregated mileage and distance results. The all-vehicle generation returns nothing, while the
 * per-vehicle overloads return one record.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedDistanceInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedMileageInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.model.pojo.VehicleMileageInfoFilterParam;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface VehicleMileageInfoService {

    /**
     * Returns nothing, unlike the per-vehicle overloads below, which each return one record.
     */
    void generateVehicleMileageInfo(DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

    VehicleMileageInfo generateVehicleMileageInfo(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime);

    /**
     * Same as the overload above plus a FuelReportType.
     */
    VehicleMileageInfo generateVehicleMileageInfo(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

    /**
     * The vehicle type, status and report type come before the time window, unlike the other methods
     * here.
     */
    List<VehicleMileageInfo> getVehicleMileageInfo(String vehicleType, FuelSensorStatus fuelSensorStatus,
                                                   FuelReportType fuelReportType, DateTime startDateTime, DateTime endDateTime);

    boolean save(VehicleMileageInfo vehicleMileageInfo);

    /**
     * Returns one boolean for the whole collection, so per-record success is not reported.
     */
    boolean save(Collection<VehicleMileageInfo> vehicleMileageInfo);

    List<AggregatedMileageInfo> generateAggregatedMileageInfo(DateTime startDateTime, DateTime endDateTime);

    /**
     * The vehicle type and report type come before the window, unlike the two-argument overload above.
     */
    List<AggregatedMileageInfo> generateAggregatedMileageInfo(String vehicleType, FuelReportType fuelReportType, DateTime startDateTime,
                                                              DateTime endDateTime);

    /**
     * Returns distance aggregates, while the methods above return mileage aggregates.
     */
    List<AggregatedDistanceInfo> generateAggregatedDistanceInfo(DateTime startDateTime, DateTime endDateTime);

    List<VehicleMileageInfo> getVehicleMileageInfos(VehicleMileageInfoFilterParam filterParam);

    VehicleMileageInfo getVehicleMileageInfo(String mileageInfoId);

    VehicleMileageInfo createVehicleMileageInfo(VehicleMileageInfo vehicleMileageInfo);

    /**
     * Declared to throw Throwable, while updateVehicleMileageInfo below takes the same arguments
     * without it.
     */
    VehicleMileageInfo deltaUpdateVehicleMileageInfo(String mileageInfoId, VehicleMileageInfo vehicleMileageInfo) throws Throwable;

    VehicleMileageInfo updateVehicleMileageInfo(String mileageInfoId, VehicleMileageInfo vehicleMileageInfo);

    void deleteVehicleMileageInfo(String mileageInfoId);

    /**
     * Takes a vehicle number String instead of a Vehicle object.
     */
    VehicleMileageInfo generateVehicleMileageInfo(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);
}
