/*
 * Declares idling records: generation with no arguments, reads by window, id, active state or
 * end-time range, with an optional client-code filter, plus single and batch saves and creation.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.model.VehicleIdlingInfo;

import java.util.List;

import org.joda.time.DateTime;

public interface VehicleIdlingInfoService {

	List<VehicleIdlingInfo> generateVehicleIdlingInfos();

	List<VehicleIdlingInfo> getVehicleIdlingInfos(DateTime startDateTime, DateTime endDateTime);

	VehicleIdlingInfo getVehicleIdlingInfo(String vehicleIdlingInfoId);

	/**
	 * Returns a boolean, and the List overload below returns one boolean for the whole batch.
	 */
	boolean save(VehicleIdlingInfo vehicleIdlingInfo);

	boolean save(List<VehicleIdlingInfo> vehicleIdlingInfo);

	List<VehicleIdlingInfo> getActiveVehicleIdlingInfos();

	/**
	 * Takes no arguments, unlike the window read above.
	 */
	List<VehicleIdlingInfo> getVehicleIdlingInfos();

	VehicleIdlingInfo createVehicleIdlingInfo(VehicleIdlingInfo vehicleIdlingInfo);

	List<VehicleIdlingInfo> findByEndDateTimeBetween(DateTime startTime, DateTime endTime);

	/**
	 * Adds a client-code list to the end-time range query above.
	 */
	List<VehicleIdlingInfo> findByEndDateTimeBetweenAndClientCodeIn(DateTime startTime, DateTime endTime, List<String> clientCodes);
}
