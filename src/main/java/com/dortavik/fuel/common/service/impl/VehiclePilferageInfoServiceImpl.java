/*
 * Detects suspected fuel pilferage from each vehicle's audit points (date, speed, fuel value,
 * position), stores every detection as a VehiclePilferageInfo in a Mongo repository, and later
 * scores the stored detections. Detection makes two passes per vehicle: one sums fuel falls inside
 * long halts, and one flags fuel lost across data gaps of over 30 minutes beyond what the distance
 * covered explains. Both passes build events through newPilferageEvent, which adds a
 * reverse-geocoded place and the current trip. Scoring runs after detection: it reads saved events
 * back by vehicle and range, re-reads audit data around each stoppage, computes factors and a
 * logistic score, then deletes weak events and saves the rest. The other methods are repository
 * lookups, saves and deletes, plus a delta update that creates or closes a ticket for two action
 * types.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.client.TicketClient;
import com.dortavik.common.client.pojo.JiraTicket;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.service.GeoService;
import com.dortavik.common.service.VehicleAuditDataService;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.fuel.common.constants.Constants;
import com.dortavik.fuel.common.dto.LineHaulTripDto;
import com.dortavik.fuel.common.enums.Direction;
import com.dortavik.fuel.common.enums.PilferageActionType;
import com.dortavik.fuel.common.enums.PilferageType;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;
import com.dortavik.fuel.common.model.pojo.MovingAverageInfo;
import com.dortavik.fuel.common.model.pojo.PilferageConfidenceScoreInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.repository.mongo.VehiclePilferageInfoMongoRepository;
import com.dortavik.fuel.common.service.FuelExternalService;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;
import com.dortavik.fuel.common.service.VehiclePilferageInfoService;
import com.dortavik.fuel.common.util.CommonUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Holds only the logger and injected collaborators; every list, index and total lives in method
 * locals, so calls share no mutable state.
 */
@Service
public class VehiclePilferageInfoServiceImpl implements VehiclePilferageInfoService {

	private static final Logger log = LoggerFactory.getLogger(VehiclePilferageInfoServiceImpl.class);

	@Autowired
	private CommonUtil commonUtil;

	/**
	 * Backs every read, save and delete here; the detection and scoring batch methods persist only
	 * through this repository.
	 */
	@Autowired
	private VehiclePilferageInfoMongoRepository vehiclePilferageInfoMongoRepository;

	@Autowired
	private DortavikVehicleService dortavikVehicleService;

	/**
	 * Used only by deltaUpdateVehiclePilferageInfo, to create or close a ticket for an event.
	 */
	@Autowired
	private TicketClient ticketClient;

	/**
	 * Queried once per created event in newPilferageEvent for the trip covering the pilferage
	 * span.
	 */
	@Autowired
	private FuelExternalService fuelExternalService;

	/**
	 * Recorded fillings cancel the matching rise factor in generatePilferageConfidenceScore, so a
	 * genuine refill is not scored as a rise.
	 */
	@Autowired
	private VehicleFillingInfoService vehicleFillingInfoService;

	@Autowired
	private VehicleAuditDataService vehicleAuditDataService;

	@Autowired
	private GeoService geoService;

	@Override
	public List<VehiclePilferageInfo> generateVehiclePilferageInfos(DateTime startDateTime, DateTime endDateTime) {
		// Only vehicles returned as active are processed; an empty list yields an empty result and
		// an empty save.
		List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();

		List<VehiclePilferageInfo> vehiclePilferageInfoList = new LinkedList<VehiclePilferageInfo>();
		int counter = 1;
		for (Vehicle vehicle : vehicles) {

			log.info("[PILFERAGE] {} Counter:{}/{} ", vehicle.getVehicleNumber(), counter++, vehicles.size());
			// Each vehicle's events are already screened to start strictly inside the requested
			// range.
			vehiclePilferageInfoList.addAll(generateVehiclePilferageInfos(vehicle, startDateTime, endDateTime));

		}

		// The whole batch is saved once after all vehicles, so an exception from any vehicle
		// leaves nothing from this run stored; the boolean result of save is ignored.
		save(vehiclePilferageInfoList);

		return vehiclePilferageInfoList;
	}



	@Loggable
	@Override
	public List<VehiclePilferageInfo> generateVehiclePilferageInfos(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime) {

		// Audit data is fetched five hours beyond each end so moving averages and padded windows
		// near the range edges have context; events that start in these margins are dropped by the
		// final screen.
		List<VehicleAuditData> list = commonUtil.getScreenedVehicleAuditDataList(commonUtil
				.getSanitizedVehicleAuditDataList(vehicle.getVehicleNumber(), startDateTime.minusHours(5), endDateTime.plusHours(5)));
		List<VehiclePilferageInfo> vehiclePilferageInfoList = new LinkedList<VehiclePilferageInfo>();

		////////////////////////////////////////////////////////////////////////////////

		// Long stoppage with stable fuel value followed by in-values

		////////////////////////////////////////////////////////////////////////////////

		int i = 0;

		// i is advanced either by the inner stoppage loop or by the else branch, so each point is
		// visited by the outer loop at most once.
		while (list.size() > i) {

			// Stoppage Start
			if (0.0 == list.get(i).getSpeed()) {

				// A stoppage begins at a point with speed exactly 0.0; both indices start there
				// and the end moves forward as more zero-speed points appear.
				int stoppageStartIndex = i, stoppageEndIndex = i;

				// Points slower than 8.0 keep the stoppage open but only exact zeros move its end;
				// for speeds 0, 3, 0, 5, 12 the stoppage spans indices 0 to 2 and i stops at 4,
				// whose speed is then skipped by the else branch.
				for (; i < list.size() && 8.0 > list.get(i).getSpeed(); i++) {

					// Stoppage End
					if (0.0 == list.get(i).getSpeed()) {
						stoppageEndIndex = i;
					}
				}

				// Whole minutes between the first and last zero-speed points, truncated, so the
				// test below needs at least 4 full minutes.
				int stoppageDuration = Minutes.minutesBetween(list.get(stoppageStartIndex).getDate(), list.get(stoppageEndIndex).getDate()).getMinutes();

				if (3 < stoppageDuration) {

					MovingAverageInfo movingAverageInfo = commonUtil.generateMovingAverageInfoForZone(list, stoppageStartIndex, stoppageEndIndex,
							15, 2);
					// Start average minus end average, so a positive value is the net fuel fall
					// across the stoppage; it bounds how far small rises are tolerated inside an
					// in-value.
					double potentialPilferageAmount = movingAverageInfo.getMovingAverageStartFuelAverage()
							- movingAverageInfo.getMovingAverageEndFuelAverage();

					// Both in-value indices start at the stoppage start; after any non-falling
					// sample they are reset to that sample, so a new in-value's start index is the
					// last point before its first fall.
					int inValueStartIndex = stoppageStartIndex, inValueEndIndex = stoppageStartIndex, paddedStoppageStartIndex, paddedStoppageEndIndex;

					// The padded indices reach 15 minutes outside the stoppage, with 0 and the
					// last index passed as bounds, and are handed to every spike-zone check.
					paddedStoppageStartIndex = commonUtil.moveByMinutes(list, stoppageStartIndex, 15, Direction.LEFT, 0, list.size()-1);
					paddedStoppageEndIndex = commonUtil.moveByMinutes(list, stoppageEndIndex, 15, Direction.RIGHT, 0, list.size()-1);

					double inValueFuelTotal = 0.0;

					for (int j = stoppageStartIndex + 1; j <= stoppageEndIndex; j++) {

						// Previous minus current, so a positive delta means fuel fell at this
						// point.
						double deltaFuel = list.get(j - 1).getFuelValue() - list.get(j).getFuelValue();

						// in-value
						if (2.0 < inValueFuelTotal && potentialPilferageAmount - 2.0 > inValueFuelTotal
								&& -0.5 < deltaFuel || 0.0 < deltaFuel) {

							// A zero total means no in-value is open, so this fall would start one
							// and is first tested for a spike.
							if (0.0 == inValueFuelTotal) {

								// Spike Zone
								if (commonUtil.isSpikeZone(list, inValueStartIndex, Direction.LEFT, inValueStartIndex, paddedStoppageStartIndex, paddedStoppageEndIndex,
										15, -1, 7.0)) {
									// The sample is skipped with the total still zero and the
									// start index unchanged, so a later fall is again tested from
									// the same start.
									continue;
								}

								// in-value Start
								else {
									inValueEndIndex = j;
									inValueFuelTotal += deltaFuel;
								}
							}

							// Ongoing in-value
							else {
								// The total accumulates falls and tolerated small rises; the end
								// index follows the last accepted sample.
								inValueEndIndex = j;
								inValueFuelTotal += deltaFuel;
							}
						}

						// in-value end
						else {

							// in-value end point
							if (7.0 < inValueFuelTotal && false == commonUtil.isSpikeZone(list, inValueEndIndex, Direction.RIGHT, inValueStartIndex,
									paddedStoppageStartIndex, paddedStoppageEndIndex, 30, -1, 7.0)) {

								// Only totals above 7.0 whose end is not in a 30-minute spike zone
								// become events, typed as long-stoppage in-values.
								VehiclePilferageInfo vehiclePilferageInfo = newPilferageEvent(list, vehicle, stoppageStartIndex, stoppageEndIndex,
										inValueStartIndex, inValueEndIndex, inValueFuelTotal, PilferageType.LONG_STOPPAGE_INVALUES);
								int pilferageTimeInSeconds = Seconds.secondsBetween(vehiclePilferageInfo.getStartDateTime(), vehiclePilferageInfo.getEndDateTime())
										.getSeconds();
								// shorter events are bad or minor detections
								if (90 < pilferageTimeInSeconds) {
									vehiclePilferageInfoList.add(vehiclePilferageInfo);
								}

							}
							// the resting point of in-value
							inValueFuelTotal = 0.0;
							// The reset runs on every non-accepted sample, whether or not an event
							// was created or an in-value was open.
							inValueStartIndex = j;
							inValueEndIndex = j;
						}
					}

					// Last in-value
					if (7.0 < inValueFuelTotal && false == commonUtil.isSpikeZone(list, inValueEndIndex, Direction.RIGHT, inValueStartIndex,
							paddedStoppageStartIndex, paddedStoppageEndIndex, 30, -1, 7.0)) {

						// Same test as inside the loop, for an in-value still open at the stoppage
						// end, which no later sample would close.
						VehiclePilferageInfo vehiclePilferageInfo = newPilferageEvent(list, vehicle, stoppageStartIndex, stoppageEndIndex, inValueStartIndex,
								inValueEndIndex, inValueFuelTotal, PilferageType.LONG_STOPPAGE_INVALUES);
						int pilferageTimeInSeconds = Seconds.secondsBetween(vehiclePilferageInfo.getStartDateTime(), vehiclePilferageInfo.getEndDateTime())
								.getSeconds();
						// shorter events are bad or minor detections
						if (90 < pilferageTimeInSeconds) {
							vehiclePilferageInfoList.add(vehiclePilferageInfo);
						}
					}
				}
			}

			else {
				// Moving points are passed one at a time until the next exact zero speed.
				i++;
			}

		}

		////////////////////////////////////////////////////////////////////////////////

		// Missing data with fuel drop beyond ideal consumption

		////////////////////////////////////////////////////////////////////////////////

		for (i = 1; i < list.size() - 1; i++) {

			// Whole minutes between consecutive points; i stops before the last index, so the
			// final pair is not examined.
			int missingDuration = Minutes.minutesBetween(list.get(i - 1).getDate(), list.get(i).getDate()).getMinutes();

			// Only gaps of 31 minutes or more in whole minutes are checked.
			if (30 < missingDuration) {

				MovingAverageInfo movingAverageInfo = commonUtil.generateMovingAverageInfoForZone(list, i - 1, i, 15, 0);
				// Start average minus end average across the gap, so positive means fuel was lost
				// while no data arrived.
				double deltaFuel = movingAverageInfo.getMovingAverageStartFuelAverage() - movingAverageInfo.getMovingAverageEndFuelAverage();
				double deltaDistance = movingAverageInfo.getZoneDistance();

				double vehicleIdealMileage = 0.0;
				// Types without a case fall to the default mileage of 3.2, the lowest value here,
				// which gives the largest ideal consumption for a given distance.
				switch (vehicle.getVehicleType()) {
				case Constants.TYPE_22:
					vehicleIdealMileage = 5.8;
					break;
				case Constants.TYPE_24:
					vehicleIdealMileage = 5.8;
					break;
				case Constants.TYPE_32:
					vehicleIdealMileage = 3.8;
					break;
				case Constants.TYPE_32_SINGLE_AXLE:
					vehicleIdealMileage = 3.8;
					break;
				case Constants.TYPE_22_REEFER:
					vehicleIdealMileage = 5.4;
					break;
				case Constants.TYPE_24_REEFER:
					vehicleIdealMileage = 5.4;
					break;
				case Constants.TYPE_32_REEFER:
					vehicleIdealMileage = 3.4;
					break;
				case Constants.TYPE_40:
					vehicleIdealMileage = 3.8;
					break;
				default:
					vehicleIdealMileage = 3.2;
				}

				// Fuel the distance would use at the ideal mileage; a gap with no distance gives
				// zero ideal consumption.
				double idealConsumptionFuel = deltaDistance / vehicleIdealMileage;
				double pilferageThresholdConsumptionFuel = 2.0 * idealConsumptionFuel;

				// Both conditions must hold: with TYPE_22 (5.8) and distance 58 the ideal is 10,
				// so a 25 drop gives excess 15 and passes 25 > 20, while an 18 drop has excess 8
				// but fails 18 > 20.
				if (7.0 < (deltaFuel - idealConsumptionFuel) && pilferageThresholdConsumptionFuel < deltaFuel) {

					// The gap's two points serve as both stoppage and pilferage bounds, and the
					// recorded amount is the excess over ideal, not the raw drop.
					vehiclePilferageInfoList.add(newPilferageEvent(list, vehicle, i - 1, i, i - 1, i, (deltaFuel - idealConsumptionFuel), PilferageType.MISSING_DATA));

				}
			}
		}

		// Screen for start date in range
		List<VehiclePilferageInfo> screenedVehiclePilferageInfoList = new LinkedList<VehiclePilferageInfo>();
		for (VehiclePilferageInfo vehiclePilferageInfo : vehiclePilferageInfoList) {

			// Both comparisons are strict, so an event starting exactly at either range boundary
			// is dropped.
			if (vehiclePilferageInfo.getStartDateTime().isAfter(startDateTime) && vehiclePilferageInfo.getStartDateTime().isBefore(endDateTime)) {

				screenedVehiclePilferageInfoList.add(vehiclePilferageInfo);

			}
		}


		return screenedVehiclePilferageInfoList;
	}

	private VehiclePilferageInfo newPilferageEvent(List<VehicleAuditData> list, Vehicle vehicle, Integer stoppageStartIndex, Integer stoppageEndIndex,
			Integer pilferageStartIndex, Integer pilferageEndIndex, Double pilferageAmount, PilferageType pilferageType) {

		// The id joins the vehicle number with the start and end millis, so detecting the same
		// span again gives the same id and a repository save replaces the stored document rather
		// than adding a second one. GeoJsonPoint takes longitude first, while reverseGeoCode takes
		// latitude first. Every new event starts as NOT_CHECKED.
		VehiclePilferageInfo vehiclePilferageInfo = VehiclePilferageInfo.builder().id(String.format("%s:%d:%d", vehicle.getVehicleNumber(), list.get(pilferageStartIndex).getDate().getMillis(), list.get(pilferageEndIndex).getDate().getMillis())).vehicleNumber(vehicle.getVehicleNumber()).vehicleType(vehicle.getVehicleType()).startDateTime(list.get(pilferageStartIndex).getDate())
				.endDateTime(list.get(pilferageEndIndex).getDate()).stoppageStartDateTime(list.get(stoppageStartIndex).getDate()).stoppageEndDateTime(list.get(stoppageEndIndex).getDate()).startFuel(list.get(pilferageStartIndex).getFuelValue()).endFuel(list.get(pilferageEndIndex).getFuelValue())
				.pilferageFuel(CommonUtils.round(pilferageAmount)).location(new GeoJsonPoint(list.get(pilferageStartIndex).getLongitude(), list.get(pilferageStartIndex).getLatitude()))
				.locationDescription(geoService.reverseGeoCode(list.get(pilferageStartIndex).getLatitude(), list.get(pilferageStartIndex).getLongitude())).pilferageActionType(PilferageActionType.NOT_CHECKED)
				.pilferageType(pilferageType).fuelSensorStatus(vehicle.getFuelSensorStatus()).build();

		// A trip lookup is made for every event created; when it returns null the trip code and
		// route stay unset.
		LineHaulTripDto lineHaulTripDto = fuelExternalService.getCurrentTrip(vehicle.getVehicleNumber(), list.get(pilferageStartIndex).getDate(), list.get(pilferageEndIndex).getDate());

		if(null != lineHaulTripDto){
			vehiclePilferageInfo.setTripCode(lineHaulTripDto.getTripCode());
			vehiclePilferageInfo.setCurrentRoute(lineHaulTripDto.getRouteName());
		}

		return vehiclePilferageInfo;
	}

	@Override
	public List<VehiclePilferageInfo> getVehiclePilferageInfos(String vehicleNumber, DateTime startDateTime, DateTime endDateTime) {
		// Matches only events lying wholly inside the range: start at or after startDateTime and
		// end at or before endDateTime.
		return vehiclePilferageInfoMongoRepository.findByVehicleNumberAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqual(vehicleNumber, startDateTime, endDateTime);
	}

	@Override
	public List<VehiclePilferageInfo> getVehiclePilferageInfos(DateTime startDateTime, DateTime endDateTime) {
		// Filters on start time only, so an event ending after endDateTime is still returned.
		return vehiclePilferageInfoMongoRepository.findByStartDateTimeBetween(startDateTime, endDateTime);
	}

	@Override
	public VehiclePilferageInfo getVehiclePilferageInfo(String id) {

		return vehiclePilferageInfoMongoRepository.findOne(id);

	}

	@Override
	public boolean save(VehiclePilferageInfo vehiclePilferageInfo) {

		// Success means only that the repository returned a non-null result.
		if (null != vehiclePilferageInfoMongoRepository.save(vehiclePilferageInfo)) {
			return true;
		}
		return false;

	}

	@Override
	public boolean save(Collection<VehiclePilferageInfo> collection) {

		if (null != vehiclePilferageInfoMongoRepository.save(collection)) {
			return true;
		}
		return false;

	}

	@Override
	public void deleteVehiclePilferageInfos(DateTime startDateTime, DateTime endDateTime) {
		vehiclePilferageInfoMongoRepository.deleteByStartDateTimeBetween(startDateTime, endDateTime);

	}

	@Override
	public List<VehiclePilferageInfo> getVehiclePilferageInfos(String vehicleNumber) {

		return vehiclePilferageInfoMongoRepository.findByVehicleNumber(vehicleNumber);
	}

	@Override
	public List<VehiclePilferageInfo> getVehiclePilferageInfos() {

		return vehiclePilferageInfoMongoRepository.findAll();
	}

	@Override
	public VehiclePilferageInfo createVehiclePilferageInfo(VehiclePilferageInfo vehiclePilferageInfo) {

		// An existing id is never overwritten here; the caller gets null and the stored document
		// is left unchanged.
		if (!vehiclePilferageInfoMongoRepository.exists(vehiclePilferageInfo.getId())) {
			return vehiclePilferageInfoMongoRepository.save(vehiclePilferageInfo);
		}
		return null;
	}

	@Override
	public VehiclePilferageInfo deltaUpdateVehiclePilferageInfo(String id, VehiclePilferageInfo deltaVehiclePilferageInfo) throws Throwable {

		// Returns null without touching the ticket client when no document has this id.
		if (vehiclePilferageInfoMongoRepository.exists(id)) {

			VehiclePilferageInfo existingVehiclePilferageInfo = vehiclePilferageInfoMongoRepository.findOne(id);

			// Called before the action-type check; any Throwable it raises propagates and nothing
			// is saved.
			CommonUtils.deltaUpdate(existingVehiclePilferageInfo, deltaVehiclePilferageInfo, VehiclePilferageInfo.class);

			// The test reads the delta's action type, not the merged record's, so a delta that
			// leaves the action type null triggers no ticket call.
			if (PilferageActionType.IN_PROCESS == deltaVehiclePilferageInfo.getPilferageActionType()) {

				// The ticket is created from the merged record before the save below.
				JiraTicket ticket = ticketClient.createTicket(existingVehiclePilferageInfo);
				existingVehiclePilferageInfo.setTicketURL(ticket.getTicketURL());

			} else if (PilferageActionType.BAD_DETECTION == deltaVehiclePilferageInfo.getPilferageActionType()) {

				// The ticket is closed by the stored event id and the stored URL is cleared; other
				// action types leave the ticket fields alone.
				ticketClient.closeTicket(existingVehiclePilferageInfo.getEventId());
				existingVehiclePilferageInfo.setTicketURL(null);

			}

			return vehiclePilferageInfoMongoRepository.save(existingVehiclePilferageInfo);

		}
		return null;

	}

	@Override
	public VehiclePilferageInfo updateVehiclePilferageInfo(String id, VehiclePilferageInfo vehiclePilferageInfo) {

		// This replaces the document by delete then save, under the id argument.
		if (null != id && vehiclePilferageInfoMongoRepository.exists(id)) {
			// The argument object is modified: its own id is replaced by the id argument before
			// saving.
			vehiclePilferageInfoMongoRepository.delete(id);
			vehiclePilferageInfo.setId(id);
			return vehiclePilferageInfoMongoRepository.save(vehiclePilferageInfo);
		}
		return null;
	}

	@Override
	public void deleteVehiclePilferageInfo(String id) {
		// Deletes by id with no existence check.
		vehiclePilferageInfoMongoRepository.delete(id);

	}

	@Override
	public List<VehiclePilferageInfo> generatePilferageConfidenceScores(DateTime startDateTime, DateTime endDateTime) {
		List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
		int counter = 1;
		List<VehiclePilferageInfo> vehiclePilferageInfoList = new LinkedList<VehiclePilferageInfo>();

		for (Vehicle vehicle : vehicles) {

			log.info("[CONFIDENCE SCORE] {} Counter:{}/{} ", vehicle.getVehicleNumber(), counter++, vehicles.size());

			// Each vehicle's stored events are scored in place and collected; nothing is saved per
			// vehicle.
			vehiclePilferageInfoList.addAll(generatePilferageConfidenceScores(vehicle, startDateTime, endDateTime));

		}

		// Walks a copy, so events can be removed from the list on the way.
		for (VehiclePilferageInfo vehiclePilferageInfo : new LinkedList<>(vehiclePilferageInfoList)) {
			// An event is removed only when its autocorrelation score is below 0.01 and its drop
			// rate is outside 5 to 500; autocorrelation 0.005 with rate 600 is removed, but with
			// rate 70 it is kept.
			if (0.01 > vehiclePilferageInfo.getPilferageConfidenceScoreInfo().getAutoCorrelationScore()
					&& (5.0 > vehiclePilferageInfo.getPilferageConfidenceScoreInfo().getFuelDropRate()
					|| 500.0 < vehiclePilferageInfo.getPilferageConfidenceScoreInfo().getFuelDropRate())) {
				vehiclePilferageInfoList.remove(vehiclePilferageInfo);
				// Removed events are also deleted from the repository, not just left out of the
				// save.
				deleteVehiclePilferageInfo(vehiclePilferageInfo.getId());
			}
		}

		// Saves the surviving events with their new score info in one batch; the boolean result is
		// ignored.
		save(vehiclePilferageInfoList);

		return vehiclePilferageInfoList;

	}

	@Override
	public List<VehiclePilferageInfo> generatePilferageConfidenceScores(Vehicle vehicle, DateTime startDateTime, DateTime endDateTime) {

		// Uses the fully-inside range query, so events that straddle either boundary are not
		// scored.
		List<VehiclePilferageInfo> vehiclePilferageInfoList = getVehiclePilferageInfos(vehicle.getVehicleNumber(), startDateTime, endDateTime);

		for (VehiclePilferageInfo vehiclePilferageInfo : vehiclePilferageInfoList) {

			// Reassigning the loop variable does not change the list, but the scoring method
			// modifies and returns the same instance, so the list holds the scored events.
			vehiclePilferageInfo = generatePilferageConfidenceScore(vehicle, vehiclePilferageInfo);

		}

		return vehiclePilferageInfoList;
	}

	/**
	 * Assuming stoppageStart and end date present
	 */
	@Override
	@Loggable
	public VehiclePilferageInfo generatePilferageConfidenceScore(Vehicle vehicle, VehiclePilferageInfo vehiclePilferageInfo) {

		// Events without a stoppage start are returned unchanged, with no score info set.
		if (null != vehiclePilferageInfo.getStoppageStartDateTime()) {

			DateTime confidenceRangeStartDateTime = vehiclePilferageInfo.getStoppageStartDateTime().minusHours(5);
			// The audit read covers the stoppage plus five hours on each side; unlike detection,
			// this list is not passed through the commonUtil sanitize and screen calls, so indices
			// differ from those used when the event was found.
			DateTime confidenceRangeEndDateTime = vehiclePilferageInfo.getStoppageEndDateTime().plusHours(5);

			List<VehicleAuditData> confidenceRangeAuditDataList = vehicleAuditDataService.getVehicleAuditDataByVehicleNumberAndDateBetween(
					vehiclePilferageInfo.getVehicleNumber(), confidenceRangeStartDateTime, confidenceRangeEndDateTime);

			// Filter out null fuel value
			int nullFuelValuedPoints = 0;
			List<VehicleAuditData> nullFilteredConfidenceRangeAuditDataList = new LinkedList<VehicleAuditData>();

			for (VehicleAuditData vehicleAuditData : confidenceRangeAuditDataList) {

				if (null != vehicleAuditData.getFuelValue()) {

					nullFilteredConfidenceRangeAuditDataList.add(vehicleAuditData);

				} else {
					nullFuelValuedPoints += 1;
				}

			}

			// Only points with a fuel value are counted, so nulls lower the density.
			int dataPointsInConfidenceRange = nullFilteredConfidenceRangeAuditDataList.size();
			int minutesInConfidenceRange = Minutes.minutesBetween(confidenceRangeStartDateTime, confidenceRangeEndDateTime).getMinutes();
			// Non-null points per minute of the range, which is the stoppage length plus 600
			// minutes; a 60-minute stoppage with 360 points gives 360 / 720 = 0.5.
			double dataPointsDensity = (double) dataPointsInConfidenceRange / minutesInConfidenceRange;
			double autoCorrelationFactor = commonUtil.getFuelAutoCorrelationScore(nullFilteredConfidenceRangeAuditDataList);

			int extremeFluctuationsCount = 0;
			for (int i = 1; i < nullFilteredConfidenceRangeAuditDataList.size(); i++) {

				if (Math.abs(nullFilteredConfidenceRangeAuditDataList.get(i).getFuelValue() - nullFilteredConfidenceRangeAuditDataList.get(i - 1).getFuelValue()) > 50.0) {

					// Counts consecutive jumps of more than 50.0 in either direction; the count is
					// stored but not used in the score.
					extremeFluctuationsCount += 1;

				}

			}

			// Stored in the score info only; the score does not use it.
			double secondsFromStoppageStart = Seconds.secondsBetween(vehiclePilferageInfo.getStoppageStartDateTime(), vehiclePilferageInfo.getStartDateTime()).getSeconds();
			double pilferageDuration = Seconds.secondsBetween(vehiclePilferageInfo.getStartDateTime(), vehiclePilferageInfo.getEndDateTime()).getSeconds();
			// Fuel per second scaled by 1000: 14 over 200 seconds gives 70, exactly the reference
			// rate, so dropRateFromOptimal is 0.
			double fuelDropRate = (vehiclePilferageInfo.getPilferageFuel()) * 1000 / pilferageDuration;
			double dropRateFromOptimal = Math.abs(fuelDropRate - 70.0);

			// a point may mark both a stoppage boundary and a pilferage boundary
			int stoppageStartIndex = 0, stoppageEndIndex = 0, pilferageStartIndex = 0, pilferageEndIndex = 0;
			// A linear scan by exact date match; an index stays 0 when no non-null point has that
			// date, and if dates repeat the last match wins.
			for (int i = 0; i < nullFilteredConfidenceRangeAuditDataList.size(); i++) {

				if (nullFilteredConfidenceRangeAuditDataList.get(i).getDate().equals(vehiclePilferageInfo.getStoppageStartDateTime())) {
					stoppageStartIndex = i;

				}
				if (nullFilteredConfidenceRangeAuditDataList.get(i).getDate().equals(vehiclePilferageInfo.getStoppageEndDateTime())) {
					stoppageEndIndex = i;

				}
				if (nullFilteredConfidenceRangeAuditDataList.get(i).getDate().equals(vehiclePilferageInfo.getStartDateTime())) {
					pilferageStartIndex = i;

				}
				if (nullFilteredConfidenceRangeAuditDataList.get(i).getDate().equals(vehiclePilferageInfo.getEndDateTime())) {
					pilferageEndIndex = i;

				}

			}

			// Reaches 30 minutes before the stoppage start, with 0 and the last index as bounds.
			int preRiseStartIndex = commonUtil.moveByMinutes(nullFilteredConfidenceRangeAuditDataList, stoppageStartIndex, 30, Direction.LEFT, 0,
					nullFilteredConfidenceRangeAuditDataList.size()-1);
			// Difference of local medians around the pilferage start and around the point 30
			// minutes before the stoppage, so a positive value means fuel rose before the drop.
			double preRiseFuel = commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, pilferageStartIndex, 10,
					Direction.LEFT) - commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, preRiseStartIndex, 10, Direction.RIGHT);
			boolean preRiseFilling = !CollectionUtils.isEmpty(
					vehicleFillingInfoService.getVehicleFillingInfos(vehicle.getVehicleNumber(), nullFilteredConfidenceRangeAuditDataList.get(preRiseStartIndex).getDate(),
					nullFilteredConfidenceRangeAuditDataList.get(pilferageStartIndex).getDate(), false));
			// The rise is taken relative to the pilferage amount and only when no filling is
			// recorded in that span: a rise of 5 against a 20 pilferage gives 0.25, but a recorded
			// filling or a non-positive rise gives 0.
			double preRiseFactor = preRiseFuel > 0 && false == preRiseFilling ? (preRiseFuel / vehiclePilferageInfo.getPilferageFuel()) : 0;

			int postRiseEndIndex = commonUtil.moveByMinutes(nullFilteredConfidenceRangeAuditDataList, stoppageEndIndex, 30, Direction.RIGHT, 0,
					nullFilteredConfidenceRangeAuditDataList.size()-1);
			boolean postRiseFilling = !CollectionUtils.isEmpty(
					vehicleFillingInfoService.getVehicleFillingInfos(vehicle.getVehicleNumber(), nullFilteredConfidenceRangeAuditDataList.get(pilferageEndIndex).getDate(),
					nullFilteredConfidenceRangeAuditDataList.get(postRiseEndIndex).getDate(), false));
			// Local medians around the point 30 minutes after the stoppage end and around the
			// pilferage end; positive means fuel came back after the drop.
			double postRiseFuel = commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, postRiseEndIndex, 10, Direction.LEFT)
					- commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, pilferageEndIndex, 10, Direction.RIGHT);
			double postRiseFactor = postRiseFuel > 0 && false == postRiseFilling ? postRiseFuel / vehiclePilferageInfo.getPilferageFuel() : 0;

			int immediatePreRiseStartIndex = commonUtil.moveByMinutes(nullFilteredConfidenceRangeAuditDataList, pilferageStartIndex, 15, Direction.LEFT,
					0, nullFilteredConfidenceRangeAuditDataList.size()-1);
			// Same pattern on a tighter window: 15 minutes before the pilferage start with a
			// median window of 5.
			double immediatePreRiseFuel = commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, pilferageStartIndex, 5,
					Direction.LEFT) - commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, immediatePreRiseStartIndex, 5, Direction.RIGHT);
			boolean immediatePreRiseFilling = !CollectionUtils.isEmpty(
					vehicleFillingInfoService.getVehicleFillingInfos(vehicle.getVehicleNumber(), nullFilteredConfidenceRangeAuditDataList.get(immediatePreRiseStartIndex).getDate(),
					nullFilteredConfidenceRangeAuditDataList.get(pilferageStartIndex).getDate(), false));
			double immediatePreRiseFactor = (immediatePreRiseFuel > 0 && false == immediatePreRiseFilling) ? immediatePreRiseFuel / vehiclePilferageInfo.getPilferageFuel() : 0;

			// Mirrors the immediate pre-rise: 15 minutes after the pilferage end with a median
			// window of 5.
			int immediatePostRiseIndex = commonUtil.moveByMinutes(nullFilteredConfidenceRangeAuditDataList, pilferageEndIndex, 15, Direction.RIGHT,
					0, nullFilteredConfidenceRangeAuditDataList.size()-1);
			double immediatePostRiseFuel = commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, immediatePostRiseIndex, 5,
					Direction.LEFT) - commonUtil.getLocalMedianFuel(nullFilteredConfidenceRangeAuditDataList, pilferageEndIndex, 5, Direction.RIGHT);
			boolean immediatePostRiseFilling = !CollectionUtils.isEmpty(
					vehicleFillingInfoService.getVehicleFillingInfos(vehicle.getVehicleNumber(), nullFilteredConfidenceRangeAuditDataList.get(pilferageEndIndex).getDate(),
					nullFilteredConfidenceRangeAuditDataList.get(immediatePostRiseIndex).getDate(), false));
			double immediatePostRiseFactor = (immediatePostRiseFuel > 0 && false == immediatePostRiseFilling) ? immediatePostRiseFuel / vehiclePilferageInfo.getPilferageFuel() : 0;

			// The score stays 0 for gap events and for vehicles whose fuel sensor is
			// NOT_CALIBRATED.
			double pilferageConfidenceScore = 0;

			if (PilferageType.MISSING_DATA != vehiclePilferageInfo.getPilferageType()) {

				if (FuelSensorStatus.NOT_CALIBRATED != vehicle.getFuelSensorStatus()) {
					// logistic function over the weighted factors
					pilferageConfidenceScore = CommonUtils.round(
							(1 / (1 + Math.exp(-(-3.648147 + (autoCorrelationFactor * 8.655682) + (dropRateFromOptimal * -0.00219)
									+ (preRiseFactor * 0.100087) + (postRiseFactor * -4.675793)
									+ (immediatePreRiseFactor * -4.700727) + (immediatePostRiseFactor * -8.973403)
									+ (dataPointsDensity * -6.913154))))),
							4);

				}

			}

			// Every computed factor is stored, including those the score ignores, and the
			// all-vehicles batch method filters on the autocorrelation score and drop rate saved
			// here.
			PilferageConfidenceScoreInfo pilferageConfidenceScoreInfo = PilferageConfidenceScoreInfo.builder().autoCorrelationScore(autoCorrelationFactor)
					.extremeFluctuationsCount(extremeFluctuationsCount).fuelDropRate(fuelDropRate).nullFuelValuedPoints(nullFuelValuedPoints).preRiseFactor(preRiseFactor)
					.postRiseFactor(postRiseFactor).immediatePreRiseFactor(immediatePreRiseFactor).immediatePostRiseFactor(immediatePostRiseFactor)
					.dataPointsDensity(dataPointsDensity).secondsFromStoppageStart(secondsFromStoppageStart).pilferageConfidenceScore(pilferageConfidenceScore).build();
			vehiclePilferageInfo.setPilferageConfidenceScoreInfo(pilferageConfidenceScoreInfo);

		}

		// Returns the same instance it was given, scored or not.
		return vehiclePilferageInfo;

	}

}
