/*
 * Builds per-vehicle fuel mileage records for a time window, stores them in MongoDB, and serves
 * lookups, CRUD and aggregated reports over them. The batch generator fetches every active
 * vehicle, runs the per-vehicle generator on each, keeps the non-null results and saves them
 * together. The per-vehicle generator narrows the window around boundary fillings, reads sanitized
 * then screened audit data through commonUtil, and adds the window's filled fuel to the drop in
 * smoothed fuel level to get consumption. Record ids join the vehicle number with the window's
 * start and end millis, both when generated and when created through the API.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedDistanceInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedMileageInfo;
import com.dortavik.fuel.common.model.pojo.MovingAverageInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.model.pojo.VehicleMileageInfoFilterParam;
import com.dortavik.fuel.common.repository.mongo.VehicleMileageInfoMongoRepository;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;
import com.dortavik.fuel.common.service.VehicleMileageInfoService;
import com.dortavik.fuel.common.util.CommonUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class VehicleMileageInfoServiceImpl implements VehicleMileageInfoService {

	private static final Logger log = LoggerFactory.getLogger(VehicleMileageInfoServiceImpl.class);

	@Autowired
	private VehicleFillingInfoService vehicleFillingInfoService;

	@Autowired
	private CommonUtil commonUtil;

	@Autowired
	private VehicleMileageInfoMongoRepository vehicleMileageInfoMongoRepository;

	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private DortavikVehicleService dortavikVehicleService;

	/**
	 * Each vehicle is processed on its own: any Throwable is logged and that vehicle is skipped so
	 * the rest still run. Null results (no screened audit data) are dropped, and nothing is saved
	 * until the loop ends.
	 */
	@Override
	public void generateVehicleMileageInfo(DateTime startDateTime, DateTime endDateTime,
			FuelReportType fuelReportType) {
		List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
		List<VehicleMileageInfo> resultVehicleMileageInfoList = new LinkedList<>();
		// 1-based counter used only in the progress log line.
		int counter = 1;
		for (Vehicle vehicle : vehicles) {
			log.info("[MILEAGE] {} Counter:{}/{} ", vehicle.getVehicleNumber(), counter++, vehicles.size());
			try {
				VehicleMileageInfo vehicleMileageInfo =
						generateVehicleMileageInfo(vehicle, startDateTime, endDateTime, fuelReportType);
				if (null != vehicleMileageInfo) {
					resultVehicleMileageInfoList.add(vehicleMileageInfo);
				}
			} catch (Throwable th) {
				log.error("[MILEAGE FAILED] for {}", vehicle.getVehicleNumber(), th);
			}
		}
		// Runs even when every vehicle failed, so an empty list can be passed to save.
		save(resultVehicleMileageInfoList);
	}

	/**
	 * Convenience overload that tags the result as ADHOC.
	 */
	@Override
	public VehicleMileageInfo generateVehicleMileageInfo(Vehicle vehicle, DateTime startDateTime,
			DateTime endDateTime) {
		return generateVehicleMileageInfo(vehicle, startDateTime, endDateTime, FuelReportType.ADHOC);
	}

	@Override
	@Loggable
	public VehicleMileageInfo generateVehicleMileageInfo(Vehicle vehicle, DateTime startDateTime,
			DateTime endDateTime, FuelReportType fuelReportType) {
		VehicleFillingInfo vehicleFillingInfoStart = vehicleFillingInfoService
				.getVehicleFillingInfo(vehicle.getVehicleNumber(), startDateTime, DetectionType.CRON);
		VehicleFillingInfo vehicleFillingInfoEnd = vehicleFillingInfoService
				.getVehicleFillingInfo(vehicle.getVehicleNumber(), endDateTime, DetectionType.CRON);

		// Skip fillings in progress at the window boundaries
		DateTime startDateTimeForMileageComputation =
				null == vehicleFillingInfoStart ? startDateTime : vehicleFillingInfoStart.getEndDateTime();
		DateTime endDateTimeForMileageComputation =
				null == vehicleFillingInfoEnd ? endDateTime : vehicleFillingInfoEnd.getStartDateTime();
		// The unscreened list is kept for actualDistanceCovered; the screened list drives
		// distance, fuel and mileage.
		List<VehicleAuditData> unscreenedList = commonUtil.getSanitizedVehicleAuditDataList(vehicle.getVehicleNumber(),
				startDateTimeForMileageComputation, endDateTimeForMileageComputation);
		List<VehicleAuditData> list = commonUtil.getScreenedVehicleAuditDataList(unscreenedList);
		// Null here tells the batch caller to skip this vehicle.
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		List<VehicleFillingInfo> vehicleFillingInfoList =
				vehicleFillingInfoService.getVehicleFillingInfos(vehicle.getVehicleNumber(),
						startDateTimeForMileageComputation, endDateTimeForMileageComputation, true, DetectionType.CRON);
		// Without fillings the padding stays 15. With fillings, the minutes from the first audit
		// point to the first filling start and from the last filling end to the last audit point
		// are passed to commonUtil.myMin along with 15. For example, audit data from 08:00 to
		// 18:00 with fillings 08:10–08:20 and 17:20–17:30 gives gaps of 10 and 30.
		int innerPadding = 15;
		Double totalFilledFuel = 0.0;
		if (!CollectionUtils.isEmpty(vehicleFillingInfoList)) {
			VehicleFillingInfo vehicleFillingInfoFirst = vehicleFillingInfoList.get(0);
			VehicleFillingInfo vehicleFillingInfoLast = vehicleFillingInfoList.get(vehicleFillingInfoList.size() - 1);
			int durationBeforeFirstFilling = Minutes
					.minutesBetween(list.get(0).getDate(), vehicleFillingInfoFirst.getStartDateTime()).getMinutes();
			int durationAfterLastFilling = Minutes
					.minutesBetween(vehicleFillingInfoLast.getEndDateTime(), list.get(list.size() - 1).getDate())
					.getMinutes();
			innerPadding = commonUtil.myMin(15, durationBeforeFirstFilling, durationAfterLastFilling);
			// A filling with no filledFuel value adds nothing to the total.
			for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
				if (null != vehicleFillingInfo.getFilledFuel()) {
					totalFilledFuel += vehicleFillingInfo.getFilledFuel();
				}
			}
		}
		// The moving average spans the whole screened list, from index 0 to the last index, with
		// innerPadding as the last argument.
		MovingAverageInfo movingAverageInfo =
				commonUtil.generateMovingAverageInfoForZone(list, 0, list.size() - 1, 0, innerPadding);
		Double actualTotalDistanceCovered = DistanceUtils.cummulativeDistance(unscreenedList);
		Double totalDistanceCovered = DistanceUtils.cummulativeDistance(list);
		// Consumption is the smoothed start fuel minus the smoothed end fuel plus fuel filled in
		// between. Start 120, end 80 and filled 50 give 90; with 450 distance, mileage is 450 / 90
		// = 5.0.
		Double totalFuelConsumed = CommonUtils.round(movingAverageInfo.getMovingAverageStartFuelAverage()
				- movingAverageInfo.getMovingAverageEndFuelAverage() + totalFilledFuel);
		Double mileage = null;
		// Zero or negative consumption leaves mileage null and clears fuelConsumed. Spring Data's
		// default mapping does not write null properties, so these records fail the fuelConsumed
		// exists filter in the mileage aggregations.
		if (0 < totalFuelConsumed) {
			mileage = CommonUtils.round(totalDistanceCovered / totalFuelConsumed);
		} else {
			totalFuelConsumed = null;
		}
		// The id and stored times use the requested window, not the narrowed one. Regenerating the
		// same vehicle and window therefore yields the same id, and saving replaces the earlier
		// record.
		return VehicleMileageInfo.builder()
				.id(String.format("%s:%d:%d", vehicle.getVehicleNumber(), startDateTime.getMillis(),
						endDateTime.getMillis()))
				.vehicleNumber(vehicle.getVehicleNumber()).startDateTime(startDateTime).endDateTime(endDateTime)
				.startFuel(movingAverageInfo.getMovingAverageStartFuelAverage())
				.endFuel(movingAverageInfo.getMovingAverageEndFuelAverage())
				.actualDistanceCovered(CommonUtils.round(actualTotalDistanceCovered))
				.distanceCovered(CommonUtils.round(totalDistanceCovered))
				.fuelFilled(CommonUtils.round(totalFilledFuel)).fuelConsumed(totalFuelConsumed).mileage(mileage)
				.vehicleType(vehicle.getVehicleType()).fuelSensorStatus(vehicle.getFuelSensorStatus())
				.fuelReportType(fuelReportType).build();
	}

	/**
	 * Returns records lying wholly inside the window: start at or after startDateTime and end at
	 * or before endDateTime.
	 */
	@Override
	public List<VehicleMileageInfo> getVehicleMileageInfo(String vehicleType, FuelSensorStatus fuelSensorStatus,
			FuelReportType fuelReportType, DateTime startDateTime, DateTime endDateTime) {
		return vehicleMileageInfoMongoRepository
				.findByVehicleTypeAndFuelSensorStatusAndFuelReportTypeAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(
						vehicleType, fuelSensorStatus, fuelReportType, startDateTime, endDateTime);
	}

	/**
	 * Success means only that the repository returned a non-null entity.
	 */
	@Override
	public boolean save(VehicleMileageInfo vehicleMileageInfo) {
		if (null != vehicleMileageInfoMongoRepository.save(vehicleMileageInfo)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean save(Collection<VehicleMileageInfo> collection) {
		if (null != vehicleMileageInfoMongoRepository.save(collection)) {
			return true;
		}
		return false;
	}

	/**
	 * Only DAILY records from WORKING sensors that have fuelConsumed are grouped, per window,
	 * vehicle type and report type. averageMileage is total distance over total fuel, not a mean
	 * of per-vehicle mileages. Vehicles at 400/80 and 100/50 give 500/130 ≈ 3.85, not (5.0 + 2.0)
	 * / 2 = 3.5.
	 */
	@Override
	public List<AggregatedMileageInfo> generateAggregatedMileageInfo(DateTime startDateTime, DateTime endDateTime) {
		AggregationOperation match = Aggregation.match(Criteria.where("fuelSensorStatus").is(FuelSensorStatus.WORKING)
				.and("fuelReportType").is(FuelReportType.DAILY).and("startDateTime").gte(startDateTime)
				.and("endDateTime").lte(endDateTime).and("fuelConsumed").exists(true));
		AggregationOperation group =
				Aggregation.group("startDateTime", "endDateTime", "vehicleType", "fuelReportType").count()
						.as("numberOfVehicles").sum("distanceCovered").as("totalDistanceCovered").sum("fuelConsumed")
						.as("totalFuelConsumed").sum("fuelFilled").as("totalFillingAmount");
		AggregationOperation project =
				Aggregation.project("totalDistanceCovered", "totalFuelConsumed", "totalFillingAmount", "numberOfVehicles")
						.and("totalDistanceCovered").divide("totalFuelConsumed").as("averageMileage");
		return mongoTemplate
				.aggregate(Aggregation.newAggregation(match, group, project), VehicleMileageInfo.class,
						AggregatedMileageInfo.class)
				.getMappedResults();
	}

	/**
	 * Same pipeline as the two-argument version, with vehicle type and report type taken from the
	 * caller instead of fixed to DAILY.
	 */
	@Override
	public List<AggregatedMileageInfo> generateAggregatedMileageInfo(String vehicleType,
			FuelReportType fuelReportType, DateTime startDateTime, DateTime endDateTime) {
		AggregationOperation match = Aggregation.match(Criteria.where("fuelSensorStatus").is(FuelSensorStatus.WORKING)
				.and("vehicleType").is(vehicleType).and("fuelReportType").is(fuelReportType).and("startDateTime")
				.gte(startDateTime).and("endDateTime").lte(endDateTime).and("fuelConsumed").exists(true));
		AggregationOperation group =
				Aggregation.group("startDateTime", "endDateTime", "vehicleType", "fuelReportType").count()
						.as("numberOfVehicles").sum("distanceCovered").as("totalDistanceCovered").sum("fuelConsumed")
						.as("totalFuelConsumed").sum("fuelFilled").as("totalFillingAmount");
		AggregationOperation project =
				Aggregation.project("totalDistanceCovered", "totalFuelConsumed", "totalFillingAmount", "numberOfVehicles")
						.and("totalDistanceCovered").divide("totalFuelConsumed").as("averageMileage");
		return mongoTemplate
				.aggregate(Aggregation.newAggregation(match, group, project), VehicleMileageInfo.class,
						AggregatedMileageInfo.class)
				.getMappedResults();
	}

	/**
	 * Groups per vehicle without filtering sensor status or report type. "days" is the count of
	 * matching records, and records lacking fuelConsumed add nothing to totalFuelConsumed.
	 */
	@Override
	public List<AggregatedDistanceInfo> generateAggregatedDistanceInfo(DateTime startDateTime, DateTime endDateTime) {
		AggregationOperation match = Aggregation
				.match(Criteria.where("startDateTime").gte(startDateTime).and("endDateTime").lte(endDateTime));
		AggregationOperation group = Aggregation.group("vehicleNumber", "vehicleType").count().as("days")
				.sum("distanceCovered").as("totalDistanceCovered").sum("fuelConsumed").as("totalFuelConsumed");
		return mongoTemplate
				.aggregate(Aggregation.newAggregation(match, group), VehicleMileageInfo.class,
						AggregatedDistanceInfo.class)
				.getMappedResults();
	}

	/**
	 * A null filter returns every stored record; otherwise the filter builds its own query.
	 */
	@Override
	public List<VehicleMileageInfo> getVehicleMileageInfos(
			VehicleMileageInfoFilterParam vehicleMileageInfoFilterParam) {
		if (null != vehicleMileageInfoFilterParam) {
			return mongoTemplate.find(vehicleMileageInfoFilterParam.toQuery(), VehicleMileageInfo.class);
		}
		return vehicleMileageInfoMongoRepository.findAll();

	}

	/**
	 * A null id returns null without touching the repository.
	 */
	@Override
	public VehicleMileageInfo getVehicleMileageInfo(String id) {
		if (null != id) {
			return vehicleMileageInfoMongoRepository.findOne(id);
		}
		return null;
	}

	/**
	 * The id helper sets the id on the same object it is given, so saving the original argument
	 * saves it under the generated id. Creation is refused, returning null, when a required field
	 * is missing or a record with that id already exists.
	 */
	@Override
	public VehicleMileageInfo createVehicleMileageInfo(VehicleMileageInfo vehicleMileageInfo) {
		VehicleMileageInfo newVehicleMileageInfo = generateIdForNewVehicleMileageInfo(vehicleMileageInfo);
		if (null != newVehicleMileageInfo && !vehicleMileageInfoMongoRepository.exists(newVehicleMileageInfo.getId())) {
			return vehicleMileageInfoMongoRepository.save(vehicleMileageInfo);
		}
		return null;
	}

	/**
	 * Returns null for an unknown id. Otherwise the incoming values are merged into the stored
	 * record by CommonUtils.deltaUpdate, and the merged record is saved.
	 */
	@Override
	public VehicleMileageInfo deltaUpdateVehicleMileageInfo(String id, VehicleMileageInfo vehicleMileageInfo)
			throws Throwable {
		if (vehicleMileageInfoMongoRepository.exists(id)) {
			VehicleMileageInfo existingVehicleMileageInfo = vehicleMileageInfoMongoRepository.findOne(id);
			CommonUtils.deltaUpdate(existingVehicleMileageInfo, vehicleMileageInfo, VehicleMileageInfo.class);
			return vehicleMileageInfoMongoRepository.save(existingVehicleMileageInfo);
		}
		return null;
	}

	@Override
	public VehicleMileageInfo updateVehicleMileageInfo(String id, VehicleMileageInfo vehicleMileageInfo) {
		// The stored document is removed and the given object is saved in its place under the same
		// id, with no field merging.
		if (null != id && vehicleMileageInfoMongoRepository.exists(id)) {
			vehicleMileageInfoMongoRepository.delete(id);
			// Any id carried by the incoming object is replaced, so the record always stays under
			// the id it was addressed by.
			vehicleMileageInfo.setId(id);
			return vehicleMileageInfoMongoRepository.save(vehicleMileageInfo);
		}
		return null;
	}

	/**
	 * Deletes without checking that the id exists.
	 */
	@Override
	public void deleteVehicleMileageInfo(String id) {
		vehicleMileageInfoMongoRepository.delete(id);
	}

	/**
	 * Returns null when the vehicle number is unknown; otherwise the result is tagged ADHOC
	 * through the three-argument overload.
	 */
	@Override
	public VehicleMileageInfo generateVehicleMileageInfo(String vehicleNumber, DateTime startDateTime,
			DateTime endDateTime) {
		Vehicle vehicle = dortavikVehicleService.getVehicleDetail(vehicleNumber);
		if (null != vehicle) {
			return generateVehicleMileageInfo(vehicle, startDateTime, endDateTime);
		}
		return null;
	}

	/**
	 * Requires vehicle number and both times. "%s" on the millis gives the same decimal text as
	 * the generator's "%d", so ids created here match generated ones for the same vehicle and
	 * window.
	 */
	private VehicleMileageInfo generateIdForNewVehicleMileageInfo(VehicleMileageInfo vehicleMileageInfo) {
		if (null != vehicleMileageInfo && null != vehicleMileageInfo.getVehicleNumber()
				&& null != vehicleMileageInfo.getStartDateTime() && null != vehicleMileageInfo.getEndDateTime()) {
			vehicleMileageInfo
					.setId(String.format("%s:%s:%s", vehicleMileageInfo.getVehicleNumber(),
							vehicleMileageInfo.getStartDateTime().getMillis(),
							vehicleMileageInfo.getEndDateTime().getMillis()));
			return vehicleMileageInfo;
		}
		return null;

	}
}
