/*
 * Declares generation and reads of fuel sensor records over a Joda DateTime window, for one
 * vehicle or for all vehicles, with a FuelReportType on most overloads, plus an aggregated read.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFuelSensorInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;

import java.util.List;

import org.joda.time.DateTime;

public interface VehicleFuelSensorInfoService {

	/**
	 * Marked deprecated; the overload below takes a Vehicle object instead of a number and adds a
	 * FuelReportType.
	 */
	@Deprecated
	VehicleFuelSensorInfo generateVehicleFuelSensorInfo(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

	VehicleFuelSensorInfo generateVehicleFuelSensorInfo(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

	/**
	 * Lacks the FuelReportType that the overload below takes.
	 */
	List<VehicleFuelSensorInfo> generateVehicleFuelSensorInfos(DateTime startDateTime, DateTime endDateTime);

	List<VehicleFuelSensorInfo> generateVehicleFuelSensorInfos(DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

	List<VehicleFuelSensorInfo> getVehicleFuelSensorInfos(
			DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

	/**
	 * Same arguments as the plain read above, but returns aggregated records.
	 */
	List<VehicleFuelSensorInfo> getAggregatedVehicleFuelSensorInfos(
			DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);
}
