package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public interface VehicleFuelInfoService {

	/**
	 * The next overload adds a FuelReportType, and this one takes none.
	 */
	void generateMileageInfo(DateTime undefinedStartDateTime, DateTime undefinedEndDateTime);

	void generateMileageInfo(DateTime undefinedStartDateTime, DateTime undefinedEndDateTime, FuelReportType fuelReportType);

	VehicleMileageInfo getMileageInfo(String vehicleNumber, DateTime undefinedStartDateTime, DateTime undefinedEndDateTime);

	void generateFillingInfo(DateTime undefinedStartDateTime, DateTime undefinedEndDateTime);

	List<VehicleFillingInfo> getFillingInfo(String vehicleNumber, DateTime undefinedStartDateTime, DateTime undefinedEndDateTime);

	void generatePilferageInfo(DateTime undefinedStartDateTime, DateTime undefinedEndDateTime);

	List<VehiclePilferageInfo> getPilferageInfo(String vehicleNumber, DateTime undefinedStartDateTime, DateTime undefinedEndDateTime);

	VehiclePilferageInfo getVehiclePilferageInfo(String vehiclePilferageInfoId);

	void saveFuelPilferageInfo(VehiclePilferageInfo vehiclePilferageInfo);

	List<VehiclePilferageInfo> getPilferageInfoInDateRange(DateTime startDateTime, DateTime endDateTime);

	/**
	 * Returns a Set, so entries that are equal by equals appear once.
	 */
	public Set<VehicleFillingInfo> getOverlappingFillingEvents(DateTime startDateTime, DateTime endDateTime);

	public Set<VehiclePilferageInfo> getOverlappingPilferageEvents(DateTime startDateTime, DateTime endDateTime);

	/**
	 * lastNMinute is a boxed Integer and the result a boxed Double, so either can be null.
	 */
	Double getStartAggregatedFuelForAllVehicle(DateTime dateTime, Integer lastNMinute);

	/**
	 * Takes the same arguments as the start variant and returns the end-side aggregate.
	 */
	Double getEndAggregatedFuelForAllVehicles(DateTime dateTime, Integer lastNMinute);

}
