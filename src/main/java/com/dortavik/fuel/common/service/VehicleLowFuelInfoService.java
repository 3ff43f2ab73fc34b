/*
 * Declares low-fuel records: generation with no arguments, reads by window, id, active state or
 * all, a boolean save and creation.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.model.VehicleLowFuelInfo;

import java.util.List;

import org.joda.time.DateTime;

public interface VehicleLowFuelInfoService {

    /**
     * Takes no window, unlike the read below.
     */
    List<VehicleLowFuelInfo> generateVehicleLowFuelInfos();

    List<VehicleLowFuelInfo> getVehicleLowFuelInfos(DateTime startDateTime, DateTime endDateTime);
    
    VehicleLowFuelInfo getVehicleLowFuelInfo(String vehicleLowFuelInfoId);

    boolean save(VehicleLowFuelInfo vehicleLowFuelInfo);

    List<VehicleLowFuelInfo> getActiveVehicleLowFuelInfos();

    List<VehicleLowFuelInfo> getAllVehicleLowFuelInfos();

    VehicleLowFuelInfo createVehicleLowFuelInfo(VehicleLowFuelInfo vehicleLowFuelInfo);
}
