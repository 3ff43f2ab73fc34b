/*
 * Declares one operation that takes a list of filling records and returns no result.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.model.VehicleFillingInfo;

import java.util.List;

public interface FuelEventPublisherService {
  void pushFuelEventToPrime(List<VehicleFillingInfo> vehicleFillingInfos);
}
