/*
 * Turns each active vehicle's sanitized telemetry into filling records and stores them in MongoDB,
 * tagged with pump, pit stop and trip. Detection runs either as a batch over a given window (CRON)
 * or over the last two hours (REAL_TIME). CRON fillings are then linked with filling approvals and
 * pump invoices in both directions: from given approvals or invoices to the stored fillings near
 * their times, or from stored fillings back to approvals and invoices. Every matching query asks
 * for CRON fillings only, so batch detection has to run and be saved before anything can match.
 * The other methods read, create, merge, replace and delete stored fillings, total detected
 * against invoiced fuel per pump, and hand adherence checks and trip event publishing to other
 * services.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.client.TicketClient;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.fuel.common.dto.LineHaulTripDto;
import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.enums.MatchingStatus;
import com.dortavik.fuel.common.model.FillingApproval;
import com.dortavik.fuel.common.model.FillingInvoice;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedFillingEfficiencyInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.model.pojo.VehicleFillingInfoFilterParam;
import com.dortavik.fuel.common.repository.mongo.FillingApprovalMongoRepository;
import com.dortavik.fuel.common.repository.mongo.FillingInvoiceMongoRepository;
import com.dortavik.fuel.common.repository.mongo.VehicleFillingInfoMongoRepository;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.FuelEventPublisherService;
import com.dortavik.fuel.common.service.FuelExternalService;
import com.dortavik.fuel.common.service.FuelPumpService;
import com.dortavik.fuel.common.service.VehicleFillingAdherenceService;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;
import com.dortavik.fuel.common.util.CommonUtil;
import com.dortavik.fuel.common.util.FillingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Detects fillings from screened telemetry, stores them under vehicle:startMillis:endMillis, and
 * matches them with filling approvals and pump invoices.
 */
@Service
public class VehicleFillingInfoServiceImpl implements VehicleFillingInfoService {

	private static final Logger log = LoggerFactory.getLogger(VehicleFillingInfoServiceImpl.class);

	// An approval is matched to the filling that starts within this many hours after it.
	private static final int APPROVAL_MATCHING_WINDOW_HOURS = 6;

	// An invoice is matched to the fillings that start within this many minutes either side of its
	// slip time.
	private static final int INVOICE_MATCHING_WINDOW_MINUTES = 60;

	// Real-time detection reads the telemetry of this many hours up to now.
	private static final int REAL_TIME_WINDOW_HOURS = 2;

	@Autowired
	private CommonUtil commonUtil;

	@Autowired
	private FillingUtil fillingUtil;

	@Autowired
	private VehicleFillingInfoMongoRepository vehicleFillingInfoMongoRepository;

	@Autowired
	private FillingApprovalMongoRepository fillingApprovalMongoRepository;

	@Autowired
	private FillingInvoiceMongoRepository fillingInvoiceMongoRepository;

	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private DortavikVehicleService dortavikVehicleService;

	@Autowired
	private FuelPumpService fuelPumpService;

	@Autowired
	private FuelExternalService fuelExternalService;

	@Autowired
	private FuelEventPublisherService fuelEventPublisherService;

	@Autowired
	private VehicleFillingAdherenceService vehicleFillingAdherenceService;

	@Autowired
	private TicketClient ticketClient;

	@Override
	public void generateVehicleFillingInfos(DateTime startDateTime, DateTime endDateTime) {
		List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
		List<VehicleFillingInfo> resultVehicleFillingInfoList = new LinkedList<>();
		int counter = 1;
		for (Vehicle vehicle : vehicles) {
			// The counter is post-incremented, so the first vehicle logs as 1 of N.
			log.info("[FILLING] {} Counter:{}/{} ", vehicle.getVehicleNumber(), counter++, vehicles.size());
			try {
				resultVehicleFillingInfoList.addAll(generateVehicleFillingInfos(vehicle, startDateTime, endDateTime));
			} catch (Throwable th) {
				log.error("[FILLING FAILED] for {}", vehicle.getVehicleNumber(), th);
			}
		}
		save(resultVehicleFillingInfoList);
	}

	@Override
	public void regenerateVehicleFillingInfoEvent(Vehicle vehicle, DateTime startTime, DateTime endTime) {
		vehicleFillingInfoMongoRepository.deleteByVehicleNumberAndDetectionTypeAndStartDateTimeBetween(
				vehicle.getVehicleNumber(), DetectionType.CRON, startTime, endTime);
		save(generateVehicleFillingInfos(vehicle, startTime, endTime));
	}

	@Override
	@Loggable
	public List<VehicleFillingInfo> generateVehicleFillingInfos(Vehicle vehicle, DateTime startDateTime,
			DateTime endDateTime) {
		// Only detects and tags the fillings; nothing is saved here, so callers must save the
		// result.
		List<VehicleFillingInfo> vehicleFillingInfoList =
				detectVehicleFillingInfos(vehicle, startDateTime, endDateTime, DetectionType.CRON);
		for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
			// Each filling is looked up against the trip running between its own start and end; a
			// filling with no trip keeps a null trip code.
			LineHaulTripDto lineHaulTripDto = fuelExternalService.getCurrentTrip(vehicle.getVehicleNumber(),
					vehicleFillingInfo.getStartDateTime(), vehicleFillingInfo.getEndDateTime());
			if (null != lineHaulTripDto) {
				vehicleFillingInfo.setTripCode(lineHaulTripDto.getTripCode());
			}
		}
		return vehicleFillingInfoList;
	}

	@Override
	public List<VehicleFillingInfo> getVehicleFillingInfos(String vehicleNumber, DateTime startDateTime,
			DateTime endDateTime, boolean onlyDefaultEvent) {
		// True narrows the result to CRON fillings. False returns every detection type. In both
		// cases a filling must lie wholly inside the window: it starts at or after startDateTime
		// and ends at or before endDateTime.
		if (onlyDefaultEvent) {
			return getVehicleFillingInfos(vehicleNumber, startDateTime, endDateTime, true, DetectionType.CRON);
		}
		return vehicleFillingInfoMongoRepository
				.findByVehicleNumberAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqualOrderByStartDateTimeAsc(
						vehicleNumber, startDateTime, endDateTime);
	}

	@Override
	public List<VehicleFillingInfo> getVehicleFillingInfos(String vehicleNumber, DateTime startDateTime,
			DateTime endDateTime, boolean onlyDefaultEvent, DetectionType detectionType) {
		// The given detection type decides which fillings are kept.
		return vehicleFillingInfoMongoRepository
				.findByVehicleNumberAndDetectionTypeAndStartDateTimeGreaterThanEqualAndEndDateTimeLessThanEqualOrderByStartDateTimeAsc(
						vehicleNumber, detectionType, startDateTime, endDateTime);
	}

	@Override
	public List<VehicleFillingInfo> getVehicleFillingInfos(DateTime startDateTime, DateTime endDateTime) {
		return vehicleFillingInfoMongoRepository.findByStartDateTimeBetween(startDateTime, endDateTime);
	}

	@Override
	public List<VehicleFillingInfo> getVehicleFillingInfos(VehicleFillingInfoFilterParam filterParam) {
		// A null filter returns every stored filling.
		if (null != filterParam) {
			return mongoTemplate.find(filterParam.toQuery(), VehicleFillingInfo.class);
		}
		return vehicleFillingInfoMongoRepository.findAll();
	}

	@Override
	public List<VehicleFillingInfo> getVehicleFillingInfos(List<String> vehicleFillingInfoIds) {
		List<VehicleFillingInfo> vehicleFillingInfoList = new ArrayList<>();
		// The repository returns an Iterable; ids with no stored filling simply produce no entry.
		vehicleFillingInfoMongoRepository.findAll(vehicleFillingInfoIds).forEach(vehicleFillingInfoList::add);
		return vehicleFillingInfoList;
	}

	@Override
	public VehicleFillingInfo getVehicleFillingInfo(String vehicleFillingInfoId) {
		// A null id returns null without querying.
		if (null != vehicleFillingInfoId) {
			return vehicleFillingInfoMongoRepository.findOne(vehicleFillingInfoId);
		}
		return null;
	}

	@Override
	public VehicleFillingInfo getVehicleFillingInfo(String vehicleNumber, DateTime dateTime) {
		return fillingUtil.getFillingEventForVehicleAtDateTime(vehicleNumber, dateTime);
	}

	@Override
	public VehicleFillingInfo getVehicleFillingInfo(String vehicleNumber, DateTime dateTime,
			DetectionType detectionType) {
		// Finds the filling of that type whose span covers the instant, with both bounds
		// inclusive: start <= dateTime <= end.
		return vehicleFillingInfoMongoRepository
				.findByVehicleNumberAndDetectionTypeAndStartDateTimeLessThanEqualAndEndDateTimeGreaterThanEqual(
						vehicleNumber, detectionType, dateTime, dateTime);
	}

	@Override
	public VehicleFillingInfo createVehicleFillingInfo(VehicleFillingInfo vehicleFillingInfo) {
		// The id is built as FillingUtil builds it; null is returned when a part of it is missing or
		// the id is already taken.
		if (null != vehicleFillingInfo && null != vehicleFillingInfo.getVehicleNumber()
				&& null != vehicleFillingInfo.getStartDateTime() && null != vehicleFillingInfo.getEndDateTime()) {
			// For example, vehicle V1 with start at 1000 ms and end at 1201000 ms gets the id
			// "V1:1000:1201000". The start and end define the id, so two fillings of a vehicle
			// with the same bounds cannot both be stored.
			vehicleFillingInfo.setId(String.format("%s:%d:%d", vehicleFillingInfo.getVehicleNumber(),
					vehicleFillingInfo.getStartDateTime().getMillis(), vehicleFillingInfo.getEndDateTime().getMillis()));
			if (!vehicleFillingInfoMongoRepository.exists(vehicleFillingInfo.getId())) {
				return vehicleFillingInfoMongoRepository.save(vehicleFillingInfo);
			}
		}
		return null;
	}

	@Override
	public VehicleFillingInfo deltaUpdateVehicleFillingInfo(String vehicleFillingInfoId,
			VehicleFillingInfo vehicleFillingInfo) throws Throwable {
		if (vehicleFillingInfoMongoRepository.exists(vehicleFillingInfoId)) {
			// Only fields carried by the argument are merged into the stored filling, through
			// CommonUtils.deltaUpdate, and the merged stored object is what gets saved. An unknown
			// id returns null.
			VehicleFillingInfo existingVehicleFillingInfo = vehicleFillingInfoMongoRepository.findOne(vehicleFillingInfoId);
			CommonUtils.deltaUpdate(existingVehicleFillingInfo, vehicleFillingInfo, VehicleFillingInfo.class);
			return vehicleFillingInfoMongoRepository.save(existingVehicleFillingInfo);
		}
		return null;
	}

	@Override
	public VehicleFillingInfo updateVehicleFillingInfo(String vehicleFillingInfoId,
			VehicleFillingInfo vehicleFillingInfo) {
		// Replaces the stored document by delete then save under the same id, with no field merging.
		if (null != vehicleFillingInfoId && vehicleFillingInfoMongoRepository.exists(vehicleFillingInfoId)) {
			vehicleFillingInfoMongoRepository.delete(vehicleFillingInfoId);
			// The id is written into the caller's object, which is the object that gets stored and
			// returned.
			vehicleFillingInfo.setId(vehicleFillingInfoId);
			return vehicleFillingInfoMongoRepository.save(vehicleFillingInfo);
		}
		return null;
	}

	@Override
	public boolean save(VehicleFillingInfo vehicleFillingInfo) {
		// Reports success as a non-null return from the repository.
		if (null != vehicleFillingInfoMongoRepository.save(vehicleFillingInfo)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean save(Collection<VehicleFillingInfo> collection) {
		if (null != vehicleFillingInfoMongoRepository.save(collection)) {
			return true;
		}
		return false;
	}

	@Override
	public void deleteVehicleFillingInfos(DateTime startDateTime, DateTime endDateTime) {
		// Deletes across all vehicles and detection types.
		vehicleFillingInfoMongoRepository.deleteByStartDateTimeBetween(startDateTime, endDateTime);
	}

	@Override
	public void deleteVehicleFillingInfos(String vehicleNumber, DateTime startDateTime, DateTime endDateTime) {
		// Loads the vehicle's fillings first and then deletes them as entities.
		vehicleFillingInfoMongoRepository.delete(vehicleFillingInfoMongoRepository
				.findByVehicleNumberAndStartDateTimeBetween(vehicleNumber, startDateTime, endDateTime));
	}

	@Override
	public void deleteVehicleFillingInfo(String vehicleFillingInfoId) {
		vehicleFillingInfoMongoRepository.delete(vehicleFillingInfoId);
	}

	@Override
	public List<AggregatedFillingEfficiencyInfo> generateAggregatedFillingEfficiencyInfo(DateTime startDateTime,
			DateTime endDateTime) {
		// The LinkedHashMap keeps the pumps in the order their first filling was read.
		Map<String, AggregatedFillingEfficiencyInfo> infoByFuelPumpCode = new LinkedHashMap<>();
		List<String> vehicleFillingInfoIds = new ArrayList<>();
		// Worked example: CRON fillings of 100 and 50 at pump P1 and one matched invoice of 160 at
		// P1 give numberOfFillings 2, detected 150, invoiced 160 and efficiency 150 / 160 * 100 =
		// 93.75 before rounding.
		for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoMongoRepository
				.findByDetectionTypeAndStartDateTimeBetween(DetectionType.CRON, startDateTime, endDateTime)) {
			// Fillings away from every pump have nothing to be invoiced against.
			if (null == vehicleFillingInfo.getFuelPumpCode()) {
				continue;
			}
			AggregatedFillingEfficiencyInfo info = infoByFuelPumpCode.get(vehicleFillingInfo.getFuelPumpCode());
			if (null == info) {
				info = AggregatedFillingEfficiencyInfo.builder().fuelPumpCode(vehicleFillingInfo.getFuelPumpCode())
						.numberOfFillings(0).totalFillingAmountDetected(0.0).totalFillingAmountInvoiced(0.0).build();
				infoByFuelPumpCode.put(vehicleFillingInfo.getFuelPumpCode(), info);
			}
			info.setNumberOfFillings(info.getNumberOfFillings() + 1);
			// filledFuel is unboxed for the sum here, so each counted filling needs a filledFuel
			// value.
			info.setTotalFillingAmountDetected(info.getTotalFillingAmountDetected() + vehicleFillingInfo.getFilledFuel());
			vehicleFillingInfoIds.add(vehicleFillingInfo.getId());
		}
		// Invoices matched to these fillings, counted at their pump; matching requires the same pump.
		for (FillingInvoice fillingInvoice : mongoTemplate.find(
				Query.query(Criteria.where("fillingIds").in(vehicleFillingInfoIds)), FillingInvoice.class)) {
			AggregatedFillingEfficiencyInfo info = infoByFuelPumpCode.get(fillingInvoice.getPumpCode());
			// Invoices whose pump has no aggregated entry, or whose amount is unknown, add
			// nothing.
			if (null != info && null != fillingInvoice.getAmountFilled()) {
				info.setTotalFillingAmountInvoiced(info.getTotalFillingAmountInvoiced() + fillingInvoice.getAmountFilled());
			}
		}
		List<AggregatedFillingEfficiencyInfo> resultList = new ArrayList<>();
		for (AggregatedFillingEfficiencyInfo info : infoByFuelPumpCode.values()) {
			info.setTotalFillingAmountDetected(CommonUtils.round(info.getTotalFillingAmountDetected()));
			info.setTotalFillingAmountInvoiced(CommonUtils.round(info.getTotalFillingAmountInvoiced()));
			// Left null for a pump with nothing invoiced.
			if (0.0 < info.getTotalFillingAmountInvoiced()) {
				info.setFillingEfficiency(CommonUtils
						.round(info.getTotalFillingAmountDetected() / info.getTotalFillingAmountInvoiced() * 100));
			}
			if (ticketClient.ticketExists(info.getEventId())) {
				info.setTicketURL(ticketClient.findTicket(info.getEventId()).getTicketURL());
			}
			resultList.add(info);
		}
		return resultList;
	}

	@Override
	public void checkAdherence(DateTime startDateTime, DateTime endDateTime) {
		vehicleFillingAdherenceService.validateRules(startDateTime, endDateTime);
	}

	@Override
	public List<VehicleFillingInfo> generateRealTimeVehicleFillingInfos() {
		List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
		List<VehicleFillingInfo> resultVehicleFillingInfoList = new LinkedList<>();
		for (Vehicle vehicle : vehicles) {
			try {
				resultVehicleFillingInfoList.addAll(generateRealTimeVehicleFillingInfos(vehicle));
			} catch (Throwable th) {
				log.error("[REAL TIME FILLING FAILED] for {}", vehicle.getVehicleNumber(), th);
			}
		}
		return resultVehicleFillingInfoList;
	}

	@Override
	public void publishFuelFillingEvent(String tripNumber) {
		// Publishes every stored filling whose tripCode equals the given trip number, of any
		// detection type, as one list.
		fuelEventPublisherService.pushFuelEventToPrime(
				mongoTemplate.find(Query.query(Criteria.where("tripCode").is(tripNumber)), VehicleFillingInfo.class));
	}

	@Override
	@Loggable
	public List<VehicleFillingInfo> generateRealTimeVehicleFillingInfos(Vehicle vehicle) {
		DateTime now = DateTime.now();
		List<VehicleFillingInfo> newVehicleFillingInfoList = new LinkedList<>();
		// Each run rereads the last two hours, so the same filling is detected again on later
		// runs.
		for (VehicleFillingInfo vehicleFillingInfo : detectVehicleFillingInfos(vehicle,
				now.minusHours(REAL_TIME_WINDOW_HOURS), now, DetectionType.REAL_TIME)) {
			// A filling counts as stored when any stored filling of the vehicle overlaps it, since the
			// sliding window can move its detected start.
			if (vehicleFillingInfoMongoRepository
							.findByVehicleNumberAndEndDateTimeGreaterThanEqualAndStartDateTimeLessThanEqual(
									vehicle.getVehicleNumber(), vehicleFillingInfo.getStartDateTime(),
									vehicleFillingInfo.getEndDateTime())
							.isEmpty()) {
				// The trip comes from the vehicle's running trip now, not from the filling's time
				// span.
				LineHaulTripDto lineHaulTripDto = fuelExternalService.getRunningVehicleTripInfo(vehicle.getVehicleNumber());
				if (null != lineHaulTripDto) {
					vehicleFillingInfo.setTripCode(lineHaulTripDto.getTripCode());
				}
				newVehicleFillingInfoList.add(vehicleFillingInfo);
			}
		}
		save(newVehicleFillingInfoList);
		return newVehicleFillingInfoList;
	}

	@Override
	public List<FillingApproval> matchFillingApprovalsAgainstEvents(List<FillingApproval> approvals) {
		for (FillingApproval approval : approvals) {
			// An approval at 08:00 looks for a CRON filling of its vehicle starting between 08:00
			// and 14:00. The query carries no ordering, so when several fillings start in that
			// span, which one is taken is not set here.
			VehicleFillingInfo vehicleFillingInfo = vehicleFillingInfoMongoRepository
					.findTopByVehicleNumberAndDetectionTypeAndStartDateTimeBetween(approval.getVehicleNumber(),
							DetectionType.CRON, approval.getApprovalDateTime(),
							approval.getApprovalDateTime().plusHours(APPROVAL_MATCHING_WINDOW_HOURS));
			linkFillingApproval(approval, vehicleFillingInfo);
		}
		// Every approval is saved, including those given NO_MATCH and an empty filling list.
		fillingApprovalMongoRepository.save(approvals);
		return approvals;
	}

	@Override
	public List<FillingInvoice> matchFillingInvoicesAgainstEvents(List<FillingInvoice> invoices) {
		List<VehicleFillingInfo> invoicedVehicleFillingInfoList = new LinkedList<>();
		for (FillingInvoice invoice : invoices) {
			invoicedVehicleFillingInfoList.addAll(matchFillingInvoice(invoice));
		}
		// Fillings are saved before the invoices that now point at them.
		save(invoicedVehicleFillingInfoList);
		fillingInvoiceMongoRepository.save(invoices);
		return invoices;
	}

	@Override
	public List<VehicleFillingInfo> matchEventsAgainstApprovalsAndInvoices(DateTime startDateTime) {
		// Takes the CRON fillings that started from startDateTime up to now.
		List<VehicleFillingInfo> vehicleFillingInfoList = vehicleFillingInfoMongoRepository
				.findByDetectionTypeAndStartDateTimeBetween(DetectionType.CRON, startDateTime, DateTime.now());
		List<FillingApproval> approvals = new LinkedList<>();
		List<FillingInvoice> invoices = new LinkedList<>();
		List<VehicleFillingInfo> invoicedVehicleFillingInfoList = new LinkedList<>();
		for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
			DateTime fillingStart = vehicleFillingInfo.getStartDateTime();
			// For a filling starting at 14:00, approvals of the same vehicle and pit stop between
			// 08:00 and 14:00 are considered, and the latest one is linked.
			FillingApproval approval = fillingApprovalMongoRepository
					.findTopByVehicleNumberAndPitStopLocationAndApprovalDateTimeBetweenOrderByApprovalDateTimeDesc(
							vehicleFillingInfo.getVehicleNumber(), vehicleFillingInfo.getNearestPitStopCode(),
							fillingStart.minusHours(APPROVAL_MATCHING_WINDOW_HOURS), fillingStart);
			if (null != approval) {
				linkFillingApproval(approval, vehicleFillingInfo);
				approvals.add(approval);
			}
			// The slip time must fall within 60 minutes either side of the filling's start, at the
			// same pump.
			FillingInvoice invoice = fillingInvoiceMongoRepository.findTopByVehicleNumberAndPumpCodeAndSlipDateTimeBetween(
					vehicleFillingInfo.getVehicleNumber(), vehicleFillingInfo.getFuelPumpCode(),
					fillingStart.minusMinutes(INVOICE_MATCHING_WINDOW_MINUTES),
					fillingStart.plusMinutes(INVOICE_MATCHING_WINDOW_MINUTES));
			if (null != invoice) {
				// The invoice is matched afresh against all its fillings, which include this one.
				invoicedVehicleFillingInfoList.addAll(matchFillingInvoice(invoice));
				invoices.add(invoice);
				// The matched copies and the loop's own copies are separate objects with the same
				// ids. The flag is also set on the loop's copy so that the final save, which runs
				// last and wins for ids present in both lists, keeps it.
				vehicleFillingInfo.setInvoiceRecieved(true);
			}
		}
		fillingApprovalMongoRepository.save(approvals);
		fillingInvoiceMongoRepository.save(invoices);
		save(invoicedVehicleFillingInfoList);
		// This save also stores the fillings that found no approval or invoice, unchanged.
		save(vehicleFillingInfoList);
		return vehicleFillingInfoList;
	}

	/**
	 * The fillings of the vehicle's sanitized telemetry in the window, with the given detection type
	 * and the pump nearest to their start or end point; not yet checked for adherence nor invoiced.
	 */
	private List<VehicleFillingInfo> detectVehicleFillingInfos(Vehicle vehicle, DateTime startDateTime,
			DateTime endDateTime, DetectionType detectionType) {
		List<VehicleAuditData> list =
				commonUtil.getSanitizedVehicleAuditDataList(vehicle.getVehicleNumber(), startDateTime, endDateTime);
		List<VehicleFillingInfo> vehicleFillingInfoList = fillingUtil.getVehicleFillingInfoList(list);
		for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
			// Every new filling starts as unchecked and uninvoiced; invoice matching in this class
			// later sets invoiceRecieved to true.
			vehicleFillingInfo.setDetectionType(detectionType);
			vehicleFillingInfo.setCheckedForAdherence(false);
			vehicleFillingInfo.setInvoiceRecieved(false);
			// The pump is chosen from the readings at the filling's exact start and end instants.
			// A filling with no pump keeps null pump and pit stop codes, and those codes are what
			// the approval and invoice queries match on.
			FuelPump fuelPump = fuelPumpService.getFuelPump(getVehicleAuditDataAt(list, vehicleFillingInfo.getStartDateTime()),
					getVehicleAuditDataAt(list, vehicleFillingInfo.getEndDateTime()));
			if (null != fuelPump) {
				vehicleFillingInfo.setFuelPumpCode(fuelPump.getFuelPumpCode());
				vehicleFillingInfo.setNearestPitStopCode(fuelPump.getNearestPitStop());
			}
		}
		return vehicleFillingInfoList;
	}

	/**
	 * FillingUtil takes a filling's bounds from the readings it was given, so a reading at each
	 * bound is always found.
	 */
	private VehicleAuditData getVehicleAuditDataAt(List<VehicleAuditData> list, DateTime dateTime) {
		for (VehicleAuditData vehicleAuditData : list) {
			// isEqual compares instants, so readings in another time zone still match. The scan is
			// linear and returns null when no reading has that instant.
			if (vehicleAuditData.getDate().isEqual(dateTime)) {
				return vehicleAuditData;
			}
		}
		return null;
	}

	private void linkFillingApproval(FillingApproval approval, VehicleFillingInfo vehicleFillingInfo) {
		// Any earlier link of the approval is overwritten: it gets a new empty list and NO_MATCH,
		// or the single filling id and MATCH.
		approval.setFillingIds(null == vehicleFillingInfo ? new ArrayList<String>()
				: Collections.singletonList(vehicleFillingInfo.getId()));
		approval.setMatchingStatus(null == vehicleFillingInfo ? MatchingStatus.NO_MATCH : MatchingStatus.MATCH);
	}

	/**
	 * Links the invoice with the vehicle's fillings at its pump around its slip time and returns
	 * them, marked as invoiced; the caller saves both.
	 */
	private List<VehicleFillingInfo> matchFillingInvoice(FillingInvoice invoice) {
		// A slip time of 12:00 selects the vehicle's CRON fillings at the invoice's pump that
		// start between 11:00 and 13:00.
		List<VehicleFillingInfo> vehicleFillingInfoList = vehicleFillingInfoMongoRepository
				.findByVehicleNumberAndDetectionTypeAndFuelPumpCodeAndStartDateTimeBetween(invoice.getVehicleNumber(),
						DetectionType.CRON, invoice.getPumpCode(),
						invoice.getSlipDateTime().minusMinutes(INVOICE_MATCHING_WINDOW_MINUTES),
						invoice.getSlipDateTime().plusMinutes(INVOICE_MATCHING_WINDOW_MINUTES));
		List<String> fillingIds = new ArrayList<>();
		double detectedAmountFilled = 0.0;
		for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
			fillingIds.add(vehicleFillingInfo.getId());
			// Each matched filling's filledFuel is unboxed into this sum, so it must be set.
			detectedAmountFilled += vehicleFillingInfo.getFilledFuel();
			vehicleFillingInfo.setInvoiceRecieved(true);
		}
		invoice.setFillingIds(fillingIds);
		invoice.setDetectedAmountFilled(CommonUtils.round(detectedAmountFilled));
		// Example: detected 180 against an invoiced 200 gives 180 / 200 * 100 = 90.0. A null or
		// non-positive invoiced amount leaves the accuracy as it was.
		if (null != invoice.getAmountFilled() && 0.0 < invoice.getAmountFilled()) {
			invoice.setDetectionAccuracyPercentage(
					CommonUtils.round(detectedAmountFilled / invoice.getAmountFilled() * 100));
		}
		// With no fillings, the invoice gets an empty id list, a detected amount of 0.0 and
		// NO_MATCH.
		invoice.setMatchingStatus(vehicleFillingInfoList.isEmpty() ? MatchingStatus.NO_MATCH : MatchingStatus.MATCH);
		return vehicleFillingInfoList;
	}
}
