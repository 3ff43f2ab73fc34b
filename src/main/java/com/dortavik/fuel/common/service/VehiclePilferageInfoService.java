/*
 * Declares pilferage records: generation over a Joda DateTime window, for all vehicles or one
 * Vehicle, and reads by vehicle, window, both or neither. It also covers create, update, save,
 * delete and confidence scoring. Scoring has list-returning window forms and a single form that
 * takes an existing pilferage record.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.model.VehiclePilferageInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface VehiclePilferageInfoService {

	List<VehiclePilferageInfo> generateVehiclePilferageInfos(DateTime startDateTime, DateTime endDateTime);

	List<VehiclePilferageInfo> generateVehiclePilferageInfos(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime);

	List<VehiclePilferageInfo> getVehiclePilferageInfos(String vehicleNumber, DateTime startDateTime, DateTime endDateTime);

	List<VehiclePilferageInfo> getVehiclePilferageInfos(DateTime startDateTime, DateTime endDateTime);

	List<VehiclePilferageInfo> getVehiclePilferageInfos(String vehicleNumber);

	List<VehiclePilferageInfo> getVehiclePilferageInfos();

	VehiclePilferageInfo getVehiclePilferageInfo(String vehiclePilferageInfoId);

	VehiclePilferageInfo createVehiclePilferageInfo(VehiclePilferageInfo vehiclePilferageInfo);

	/**
	 * Declared to throw Throwable, while updatePilferageInfo below takes the same arguments
	 * without it.
	 */
	VehiclePilferageInfo deltaUpdateVehiclePilferageInfo(String vehiclePilferageInfoId, VehiclePilferageInfo vehiclePilferageInfo) throws Throwable;

	VehiclePilferageInfo updateVehiclePilferageInfo(String vehiclePilferageInfoId, VehiclePilferageInfo vehiclePilferageInfo);

	boolean save(VehiclePilferageInfo pilferageInfo);

	/**
	 * Returns one boolean for the whole collection, so per-record success is not reported.
	 */
	boolean save(Collection<VehiclePilferageInfo> pilferageInfo);

	void deleteVehiclePilferageInfos(DateTime startDateTime, DateTime endDateTime);

	void deleteVehiclePilferageInfo(String vehiclePilferageInfoId);

	List<VehiclePilferageInfo> generatePilferageConfidenceScores(DateTime startDateTime, DateTime endDateTime);

	List<VehiclePilferageInfo> generatePilferageConfidenceScores(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime);

	/**
	 * Takes an existing pilferage record instead of a window and returns one record, not a list.
	 */
	VehiclePilferageInfo generatePilferageConfidenceScore(Vehicle vehicle, VehiclePilferageInfo pilferageInfo);
}
