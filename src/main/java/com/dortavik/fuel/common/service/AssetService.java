/*
 * Declares one operation that takes a list of fuel sensor status update DTOs and returns nothing.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.dto.UpdateFuelSensorStatusDTO;

import java.util.List;

public interface AssetService {
    void saveVehicleFuelSensorStatus(List<UpdateFuelSensorStatusDTO> fuelSensorStatusDtos);
}
