/*
 * Declares two fuel operations: storing the computed per-vehicle figures for a window, and
 * computing one vehicle's figures on request.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.model.DailyVehicleFuelInfo;

import org.joda.time.DateTime;

public interface DailyVehicleFuelInfoService {

  void dumpDailyFuelInfo(DateTime startDate, DateTime endDate);

  DailyVehicleFuelInfo getFuelInfo(String vehicleNumber, DateTime startDate, DateTime endDate);
}
