/*
 * Declares fuel summaries built from a Joda DateTime window: generation of mileage, filling and
 * pilferage data, per-vehicle reads of each, and reads or saves of pilferage records. It also
 * declares overlap queries that return sets and fleet-wide start and end fuel totals with a
 * threshold in hours.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public interface VehicleFuelInfoService {

	void generateMileageInfo(DateTime startDateTime, DateTime endDateTime);

	/**
	 * Same window as the overload above, plus a FuelReportType.
	 */
	void generateMileageInfo(DateTime startDateTime, DateTime endDateTime, FuelReportType fuelReportType);

	VehicleMileageInfo getMileageInfo(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

	void generateFillingInfo(DateTime startDateTime, DateTime endDateTime);

	List<VehicleFillingInfo> getFillingInfo(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

	void generatePilferageInfo(DateTime startDateTime, DateTime endDateTime);

	List<VehiclePilferageInfo> getPilferageInfo(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

	VehiclePilferageInfo getVehiclePilferageInfo(String vehiclePilferageInfoId);

	void saveFuelPilferageInfo(VehiclePilferageInfo vehiclePilferageInfo);

	List<VehiclePilferageInfo> getPilferageInfoInDateRange(DateTime startDateTime, DateTime endDateTime);

	/**
	 * Returns a Set, so records that are equal by equals are held once, unlike the List-returning
	 * getters.
	 */
	public Set<VehicleFillingInfo> getOverlappingFillingEvents(DateTime startDateTime, DateTime endDateTime);

	public Set<VehiclePilferageInfo> getOverlappingPilferageEvents(DateTime startDateTime, DateTime endDateTime);

	/**
	 * thresholdHours is a boxed Integer and the result a boxed Double, so either can be null.
	 */
	Double getStartAggregatedFuelForAllVehicle(DateTime dateTime, Integer thresholdHours);

	/**
	 * End-of-period counterpart of the start total above, with the same argument and result types.
	 */
	Double getEndAggregatedFuelForAllVehicles(DateTime dateTime, Integer thresholdHours);

}
