/*
 * Declares sensor malfunction records: generation with no arguments, reads by window or id, a
 * partial update and a save reporting a boolean.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.model.VehicleFuelSensorMalfunctionInfo;

import java.util.List;

import org.joda.time.DateTime;

public interface VehicleFuelSensorMalfunctionInfoService {

    /**
     * Takes no window or vehicle and returns nothing.
     */
    void generateVehicleFuelSensorMalfunctionInfos();

    List<VehicleFuelSensorMalfunctionInfo> getVehicleFuelSensorMalfunctionInfos(DateTime startDateTime, DateTime endDateTime);

    VehicleFuelSensorMalfunctionInfo getVehicleFuelSensorMalfunctionInfo(String vehicleFuelSensorMalfunctionInfoId);

    /**
     * Declared to throw Throwable, so callers must catch or rethrow it.
     */
    VehicleFuelSensorMalfunctionInfo deltaUpdateVehicleFuelSensorMalfunctionInfo(String vehicleFuelSensorMalfunctionInfoId, VehicleFuelSensorMalfunctionInfo vehicleFuelSensorMalfunctionInfo) throws Throwable;

    boolean save(VehicleFuelSensorMalfunctionInfo vehicleFuelSensorMalfunctionInfo);
}
