/*
 * Exercises mileage records. Generating one over a window averages the first and last 15 minutes
 * of readings for start and end fuel and adds fillings stored for the vehicle. Distance is divided
 * by consumption, and the record is left without mileage or consumption when the result would be
 * negative. The batch call saves one record per indexed vehicle. Other tests cover aggregation by
 * vehicle type and report type, per-vehicle distance totals, filter queries, and create, delta
 * update, full update and delete.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedDistanceInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedMileageInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.model.pojo.VehicleMileageInfoFilterParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;

public class VehicleMileageInfoServiceTest extends FuelTestSupport {

  private static final DateTime T = new DateTime(2020, 1, 1, 0, 0, IST);
  // readings lie strictly inside the window, which excludes its bounds
  private static final DateTime START = T.minusMinutes(5);
  private static final DateTime END = T.plusMinutes(65);
  // six steps of 0.1 degree north: 6 x 11.1195 km
  private static final double DISTANCE = 66.72;

  private final VehicleMileageInfoService service = bean(VehicleMileageInfoService.class);

  /** One reading every 10 minutes from T, moving 0.1 degree north each time. */
  private static void drive(String vehicleNumber, double... fuel) {
    for (int k = 0; k < fuel.length; k++) {
      point(vehicleNumber, T.plusMinutes(10 * k), fuel[k], 40, 12 + 0.1 * k, 77);
    }
  }

  private static VehicleMileageInfo record(String vehicleNumber, String vehicleType,
      FuelSensorStatus status, FuelReportType reportType, double distance, Double consumed,
      double filled) {
    // The id joins vehicle and report type, so one vehicle can hold a DAILY and an ADHOC record at
    // once.
    return VehicleMileageInfo.builder().id(vehicleNumber + ":" + reportType)
        .vehicleNumber(vehicleNumber).vehicleType(vehicleType).fuelSensorStatus(status)
        .fuelReportType(reportType).startDateTime(START).endDateTime(END)
        .distanceCovered(distance).fuelConsumed(consumed).fuelFilled(filled).build();
  }

  @Test
  public void mileageOfOneVehicleCountsTheFillingBetween() {
    indexVehicle("vehicle_master_new", "MV1", "TYPE_22", "WORKING");
    drive("MV1", 100, 98, 96, 144, 142, 140, 138);
    // The stored filling of 50 is what counts, not the rise seen in readings: consumed = 99 + 50 -
    // 139 = 10.
    bean(VehicleFillingInfoService.class).save(VehicleFillingInfo.builder().id("F1")
        .vehicleNumber("MV1").detectionType(DetectionType.CRON).startDateTime(T.plusMinutes(20))
        .endDateTime(T.plusMinutes(30)).filledFuel(50.0).build());

    VehicleMileageInfo mileage = service.generateVehicleMileageInfo("MV1", START, END);

    assertEquals("MV1:" + START.getMillis() + ":" + END.getMillis(), mileage.getId());
    // first and last 15 minutes: (100 + 98) / 2 and (140 + 138) / 2
    assertEquals(99.0, mileage.getStartFuel(), 0);
    assertEquals(139.0, mileage.getEndFuel(), 0);
    assertEquals(50.0, mileage.getFuelFilled(), 0);
    assertEquals(10.0, mileage.getFuelConsumed(), 0);
    assertEquals(DISTANCE, mileage.getDistanceCovered(), 0);
    assertEquals(DISTANCE, mileage.getActualDistanceCovered(), 0);
    // 66.72 km / 10 = 6.672, rounded to 6.67.
    assertEquals(6.67, mileage.getMileage(), 0);
    assertEquals("TYPE_22", mileage.getVehicleType());
    assertEquals(FuelReportType.ADHOC, mileage.getFuelReportType());
  }

  @Test
  public void batchSavesTheMileageOfEveryActiveVehicle() {
    indexVehicle("vehicle_master_new", "MV1", "TYPE_22", "WORKING");
    indexVehicle("vehicle_master_new", "MV2", "TYPE_32", "WORKING");
    drive("MV1", 100, 98, 96, 94, 92, 90, 88);
    drive("MV2", 200, 198, 196, 194, 192, 190, 188);

    // For MV2 the start is (200 + 198) / 2 = 199 and the end is (190 + 188) / 2 = 189, so 10 is
    // consumed.
    service.generateVehicleMileageInfo(START, END, FuelReportType.DAILY);

    // A null filter returns every stored record.
    List<VehicleMileageInfo> saved = service.getVehicleMileageInfos(null);
    assertEquals(2, saved.size());
    VehicleMileageInfo mv2 = service.getVehicleMileageInfo("MV2:" + START.getMillis() + ":" + END.getMillis());
    assertEquals(10.0, mv2.getFuelConsumed(), 0);
    assertEquals(6.67, mv2.getMileage(), 0);
    assertEquals("TYPE_32", mv2.getVehicleType());
    assertEquals(FuelReportType.DAILY, mv2.getFuelReportType());
  }

  @Test
  public void noReadingsGiveNoRecordAndARiseGivesNoMileage() {
    Vehicle vehicle = Vehicle.builder().vehicleNumber("MV1").vehicleType("TYPE_22").build();
    // With no readings in the window, no record is made.
    assertNull(service.generateVehicleMileageInfo(vehicle, START, END));

    // fuel rises by 40 with no filling stored: consumption 99 - 139 < 0
    drive("MV1", 100, 98, 96, 144, 142, 140, 138);
    VehicleMileageInfo mileage = service.generateVehicleMileageInfo(vehicle, START, END);
    assertNull(mileage.getMileage());
    assertNull(mileage.getFuelConsumed());
    assertEquals(DISTANCE, mileage.getDistanceCovered(), 0);
  }

  @Test
  public void aggregationsGroupStoredRecords() {
    service.save(Arrays.asList(
        record("A", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.DAILY, 100, 20.0, 30),
        record("B", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.DAILY, 50, 10.0, 0),
        // no consumption figure, an uncalibrated sensor, another report type
        record("C", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.DAILY, 40, null, 0),
        record("D", "TYPE_22", FuelSensorStatus.NOT_CALIBRATED, FuelReportType.DAILY, 70, 7.0, 0),
        record("A", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.ADHOC, 80, 16.0, 0)));

    // Only A and B count: C has no consumption, D is NOT_CALIBRATED, and the other A is ADHOC. 150
    // km / 30 consumed = 5.
    List<AggregatedMileageInfo> daily = service.generateAggregatedMileageInfo(START, END);
    assertEquals(1, daily.size());
    AggregatedMileageInfo group = daily.get(0);
    assertEquals("TYPE_22", group.getVehicleType());
    assertEquals(FuelReportType.DAILY, group.getFuelReportType());
    assertEquals(START.getMillis(), group.getStartDateTime().getMillis());
    assertEquals(2, group.getNumberOfVehicles().intValue());
    assertEquals(150.0, group.getTotalDistanceCovered(), 0);
    assertEquals(30.0, group.getTotalFuelConsumed(), 0);
    // Only A filled, 30.
    assertEquals(30.0, group.getTotalFillingAmount(), 0);
    assertEquals(5.0, group.getAverageMileage(), 0);

    List<AggregatedMileageInfo> adhoc =
        service.generateAggregatedMileageInfo("TYPE_22", FuelReportType.ADHOC, START, END);
    assertEquals(1, adhoc.get(0).getNumberOfVehicles().intValue());
    // The ADHOC A alone gives 80 / 16 = 5.
    assertEquals(5.0, adhoc.get(0).getAverageMileage(), 0);
    // Every record ends at END, so a window ending a minute earlier matches none.
    assertEquals(0, service.generateAggregatedMileageInfo(START, END.minusMinutes(1)).size());

    // every record of the window, per vehicle
    List<AggregatedDistanceInfo> distances =
        new ArrayList<>(service.generateAggregatedDistanceInfo(START, END));
    distances.sort((a, b) -> a.getVehicleNumber().compareTo(b.getVehicleNumber()));
    assertEquals(Arrays.asList("A", "B", "C", "D"),
        distances.stream().map(AggregatedDistanceInfo::getVehicleNumber).collect(Collectors.toList()));
    // A has two records, DAILY and ADHOC: 100 + 80 km and 20 + 16 consumed.
    assertEquals(2, distances.get(0).getDays().intValue());
    assertEquals(180.0, distances.get(0).getTotalDistanceCovered().doubleValue(), 0);
    assertEquals(36.0, distances.get(0).getTotalFuelConsumed().doubleValue(), 0);
  }

  @Test
  public void filterQueriesSelectByWindowAndVehicle() {
    VehicleMileageInfo inside = record("A", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.DAILY, 1, 1.0, 0);
    VehicleMileageInfo late = record("B", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.DAILY, 1, 1.0, 0);
    // B ends a minute after the window and drops out of the queries below.
    late.setEndDateTime(END.plusMinutes(1));
    service.save(Arrays.asList(inside, late,
        record("C", "TYPE_22", FuelSensorStatus.WORKING, FuelReportType.DAILY, 1, 1.0, 0)));

    List<VehicleMileageInfo> found = service.getVehicleMileageInfos(VehicleMileageInfoFilterParam
        .builder().startDate(START.getMillis()).endDate(END.getMillis()).vehicleNumber("A").build());
    assertEquals(1, found.size());
    assertEquals("A:DAILY", found.get(0).getId());
    // Without a vehicle number, A and C match.
    assertEquals(2, service.getVehicleMileageInfos(VehicleMileageInfoFilterParam.builder()
        .startDate(START.getMillis()).endDate(END.getMillis()).build()).size());
    // Of the three WORKING DAILY TYPE_22 records, B falls outside the window.
    assertEquals(2, service.getVehicleMileageInfo("TYPE_22", FuelSensorStatus.WORKING,
        FuelReportType.DAILY, START, END).size());
  }

  @Test
  public void createDeltaUpdateUpdateAndDelete() throws Throwable {
    // The id is built from the vehicle number and the window's millis.
    VehicleMileageInfo created = service.createVehicleMileageInfo(VehicleMileageInfo.builder()
        .vehicleNumber("MV1").startDateTime(START).endDateTime(END).distanceCovered(60.0)
        .mileage(6.0).build());
    String id = "MV1:" + START.getMillis() + ":" + END.getMillis();
    assertEquals(id, created.getId());
    // Creating an existing record gives null.
    assertNull(service.createVehicleMileageInfo(created));

    // The delta update changes only mileage, so distance stays at 60.
    service.deltaUpdateVehicleMileageInfo(id, VehicleMileageInfo.builder().mileage(5.0).build());
    assertEquals(5.0, service.getVehicleMileageInfo(id).getMileage(), 0);
    assertEquals(60.0, service.getVehicleMileageInfo(id).getDistanceCovered(), 0);
    assertNull(service.deltaUpdateVehicleMileageInfo("none", created));

    // a body without an id replaces the record under the id given
    service.updateVehicleMileageInfo(id, VehicleMileageInfo.builder().vehicleNumber("MV1")
        .mileage(4.0).build());
    assertEquals(4.0, service.getVehicleMileageInfo(id).getMileage(), 0);
    // A full update replaces the record, so the distance is no longer set.
    assertNull(service.getVehicleMileageInfo(id).getDistanceCovered());

    service.deleteVehicleMileageInfo(id);
    assertNull(service.getVehicleMileageInfo(id));
  }
}
