/*
 * Serves fuel reports by handing mileage, filling and pilferage work to their own services, and
 * adds computations of its own over the vehicle list from DortavikVehicleService. The two overlap
 * checks fetch each vehicle's events for a period, sort them by start time and collect every
 * neighbouring pair that overlaps. The two aggregate methods take one fuel reading per vehicle
 * from the Mongo audit repository, inside a window of thresholdHours at the start or end of a
 * period, and sum them. Nothing is kept between calls beyond the injected services.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.repository.mongo.VehicleAuditDataMongoRepository;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.service.DortavikVehicleService;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;
import com.dortavik.fuel.common.service.VehicleFuelInfoService;
import com.dortavik.fuel.common.service.VehicleMileageInfoService;
import com.dortavik.fuel.common.service.VehiclePilferageInfoService;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VehicleFuelInfoServiceImpl implements VehicleFuelInfoService {

  private static final Logger log = LoggerFactory.getLogger(VehicleFuelInfoServiceImpl.class);

  @Autowired private VehiclePilferageInfoService vehiclePilferageInfoService;

  @Autowired private VehicleFillingInfoService vehicleFillingInfoService;

  @Autowired private VehicleMileageInfoService vehicleMileageInfoService;

  @Autowired private DortavikVehicleService dortavikVehicleService;

  @Autowired private VehicleAuditDataMongoRepository vehicleAuditDataMongoRepository;

  /**
   * Without a report type, the run is tagged ADHOC.
   */
  @Override
  @Loggable
  public void generateMileageInfo(DateTime startDate, DateTime endDate) {
    generateMileageInfo(startDate, endDate, FuelReportType.ADHOC);
  }

  @Override
  @Loggable
  public void generateMileageInfo(DateTime startDate, DateTime endDate, FuelReportType
    fuelReportType) {
    vehicleMileageInfoService.generateVehicleMileageInfo(startDate, endDate, fuelReportType);
  }

  /**
   * getVehicleDetail returns null when no indexed vehicle matches or its record fails to parse,
   * and that null is passed to the mileage service as is.
   */
  @Override
  @Loggable
  public VehicleMileageInfo getMileageInfo(String vehicleNumber, DateTime startDate,
                                           DateTime endDate) {
    return vehicleMileageInfoService.generateVehicleMileageInfo(
      dortavikVehicleService.getVehicleDetail(vehicleNumber), startDate, endDate);
  }

  @Override
  public void generateFillingInfo(DateTime startDate, DateTime endDate) {
    vehicleFillingInfoService.generateVehicleFillingInfos(startDate, endDate);
  }

  @Override
  public List<VehicleFillingInfo> getFillingInfo(String vehicleNumber, DateTime startDateTime,
                                                 DateTime endDateTime) {
    return vehicleFillingInfoService.getVehicleFillingInfos(vehicleNumber, startDateTime, endDateTime,
      true);
  }

  @Override
  public void generatePilferageInfo(DateTime startDate, DateTime endDate) {
    vehiclePilferageInfoService.generateVehiclePilferageInfos(startDate, endDate);
  }

  @Override
  public List<VehiclePilferageInfo> getPilferageInfo(String vehicleNumber, DateTime startDate,
                                                     DateTime endDate) {
    return vehiclePilferageInfoService.getVehiclePilferageInfos(vehicleNumber, startDate, endDate);
  }

  @Override
  public List<VehiclePilferageInfo> getPilferageInfoInDateRange(DateTime startTime, DateTime
    endTime) {
    return vehiclePilferageInfoService.getVehiclePilferageInfos(startTime, endTime);
  }

  /**
   * Each vehicle's events are fetched with the same true flag that getFillingInfo uses, then
   * sorted in place by start time so that overlaps can be found by comparing neighbouring entries
   * only. A HashSet is used because an event that overlaps both of its neighbours is added twice
   * and is kept once, as far as VehicleFillingInfo's equals and hashCode allow.
   */
  @Override
  public Set<VehicleFillingInfo> getOverlappingFillingEvents(DateTime startDateTime, DateTime
    endDateTime) {
    Set<VehicleFillingInfo> vehicleFillingInfoSet = new HashSet<>();
    for (Vehicle vehicle : dortavikVehicleService.getAllActiveVehicles()) {
      List<VehicleFillingInfo> vehicleFillingInfoList =
        vehicleFillingInfoService.getVehicleFillingInfos(
          vehicle.getVehicleNumber(), startDateTime, endDateTime, true);
      Collections.sort(
        vehicleFillingInfoList,
        new Comparator<VehicleFillingInfo>() {
          @Override
          public int compare(VehicleFillingInfo d1, VehicleFillingInfo d2) {
            return d1.getStartDateTime().compareTo(d2.getStartDateTime());
          }
        });
			// Starting at 1 compares each entry with the one before it. The test is strictly
			// greater, so 10:00–10:30 and 10:20–10:40 both go in (10:30 is after 10:20), while
			// 10:00–10:30 followed by 10:30–11:00 only touch and are not added. A vehicle with
			// fewer than two events never enters the loop.
			for (int i = 1; i < vehicleFillingInfoList.size(); i++) {
				if (vehicleFillingInfoList.get(i - 1).getEndDateTime()
					.compareTo(vehicleFillingInfoList.get(i).getStartDateTime()) > 0) {
					vehicleFillingInfoSet.add(vehicleFillingInfoList.get(i - 1));
					vehicleFillingInfoSet.add(vehicleFillingInfoList.get(i));
				}
			}
		}
		return vehicleFillingInfoSet;
	}

	/**
	 * Applies the same neighbour check as getOverlappingFillingEvents to each vehicle's pilferage
	 * events for the period.
	 */
	@Override
	public Set<VehiclePilferageInfo> getOverlappingPilferageEvents(DateTime startDateTime, DateTime endDateTime) {
		Set<VehiclePilferageInfo> vehiclePilferageInfoSet = new HashSet<>();
		for (Vehicle vehicle : dortavikVehicleService.getAllActiveVehicles()) {
			List<VehiclePilferageInfo> vehiclePilferageInfoList = vehiclePilferageInfoService
				.getVehiclePilferageInfos(vehicle.getVehicleNumber(), startDateTime, endDateTime);
			Collections.sort(
				vehiclePilferageInfoList,
				new Comparator<VehiclePilferageInfo>() {
					@Override
					public int compare(VehiclePilferageInfo d1, VehiclePilferageInfo d2) {
						return d1.getStartDateTime().compareTo(d2.getStartDateTime());
					}
				});
			for (int i = 1; i < vehiclePilferageInfoList.size(); i++) {
				if (vehiclePilferageInfoList.get(i - 1).getEndDateTime()
					.compareTo(vehiclePilferageInfoList.get(i).getStartDateTime()) > 0) {
					vehiclePilferageInfoSet.add(vehiclePilferageInfoList.get(i - 1));
					vehiclePilferageInfoSet.add(vehiclePilferageInfoList.get(i));
				}
			}
		}
		return vehiclePilferageInfoSet;
	}

  /**
   * The window runs from dateTime to thresholdHours later, and for each vehicle the earliest audit
   * record with a fuel value in it is added to the sum. For example, dateTime 06:00 and
   * thresholdHours 2 give 06:00–08:00; readings of 40.0 and 55.5 from two vehicles, with a third
   * having none, sum to 95.5 with counter 2. The counter is only logged, so a result of 0.0 does
   * not tell no readings from zero fuel.
   */
  @Override
  @Loggable
  public Double getStartAggregatedFuelForAllVehicle(DateTime dateTime, Integer thresholdHours) {
    Double fuelSum = 0.0;
    int counter = 0;
    DateTime startDateTime = dateTime;
    DateTime endDateTime = startDateTime.plusHours(thresholdHours);

    List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
    for (Vehicle vehicle : vehicles) {
      VehicleAuditData currentVehicleAuditData = vehicleAuditDataMongoRepository
        .findTopByVehicleNumberAndDateBetweenAndFuelValueNotNullOrderByDateAsc(
          vehicle.getVehicleNumber(), startDateTime, endDateTime);

      if (null != currentVehicleAuditData) {
        log.info("{},{},{}", currentVehicleAuditData.getVehicleNumber(), currentVehicleAuditData
          .getFuelValue(), currentVehicleAuditData.getDate());
        fuelSum = fuelSum + currentVehicleAuditData.getFuelValue();
        ++counter;
      }
    }
    log.info("getStartAggregatedFuelForAllVehicle counter : {}", counter);
    return fuelSum;
  }

  /**
   * Mirrors the start aggregate: the window ends at dateTime and reaches thresholdHours back, and
   * each vehicle contributes its latest reading in it. For example, 18:00 with 2 hours searches
   * 16:00–18:00 and takes the reading nearest 18:00.
   */
  @Override
  @Loggable
  public Double getEndAggregatedFuelForAllVehicles(DateTime dateTime, Integer thresholdHours) {
    Double fuelSum = 0.0;
    int counter = 0;

    DateTime endDateTime = dateTime;
    DateTime startDateTime = endDateTime.minusHours(thresholdHours);

    List<Vehicle> vehicles = dortavikVehicleService.getAllActiveVehicles();
    for (Vehicle vehicle : vehicles) {
      VehicleAuditData currentVehicleAuditData = vehicleAuditDataMongoRepository
        .findTopByVehicleNumberAndDateBetweenAndFuelValueNotNullOrderByDateDesc(vehicle
          .getVehicleNumber(), startDateTime, endDateTime);

      if (null != currentVehicleAuditData) {
        log.info("{},{},{}", currentVehicleAuditData.getVehicleNumber(), currentVehicleAuditData
          .getFuelValue(), currentVehicleAuditData.getDate());
        fuelSum = fuelSum + currentVehicleAuditData.getFuelValue();
        ++counter;
      }
    }
    log.info("getEndAggregatedFuelForAllVehicles counter : {}", counter);
    return fuelSum;
  }

  /**
   * The last two methods pass straight through to the pilferage service.
   */
  @Override
  public VehiclePilferageInfo getVehiclePilferageInfo(String id) {
    return vehiclePilferageInfoService.getVehiclePilferageInfo(id);
  }

  @Override
  public void saveFuelPilferageInfo(VehiclePilferageInfo vehiclePilferageInfo) {
    vehiclePilferageInfoService.save(vehiclePilferageInfo);
  }
}
