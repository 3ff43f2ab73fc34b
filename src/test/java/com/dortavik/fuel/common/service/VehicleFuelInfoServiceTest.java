/*
 * Exercises the fuel service that links filling, mileage and pilferage detection. Readings go into
 * the store through the support class, the generate methods run over a window, and the stored
 * results are read back by vehicle, by window or by id. The first test runs the steps in order,
 * fillings before mileage, because the expected mileage counts the filling found in the first
 * step. The second test stores overlapping events directly. The third sums start and end fuel over
 * every vehicle.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;

public class VehicleFuelInfoServiceTest extends FuelTestSupport {

  /**
   * START and END sit five minutes either side of the readings, which run from T to T+60, so every
   * reading falls inside the window.
   */
  private static final DateTime T = new DateTime(2020, 1, 1, 0, 0, IST);
  private static final DateTime START = T.minusMinutes(5);
  private static final DateTime END = T.plusMinutes(65);

  private final VehicleFuelInfoService service = bean(VehicleFuelInfoService.class);

  private static VehicleFillingInfo filling(String id, String vehicleNumber, int fromHour,
      int fromMinute, int toHour) {
    return VehicleFillingInfo.builder().id(id).vehicleNumber(vehicleNumber)
        .detectionType(DetectionType.CRON).startDateTime(T.withTime(fromHour, fromMinute, 0, 0))
        .endDateTime(T.withTime(toHour, 0, 0, 0)).filledFuel(50.0).build();
  }

  private static VehiclePilferageInfo pilferage(String id, String vehicleNumber, int fromHour,
      int fromMinute, int toHour) {
    return VehiclePilferageInfo.builder().id(id).vehicleNumber(vehicleNumber)
        .startDateTime(T.withTime(fromHour, fromMinute, 0, 0))
        .endDateTime(T.withTime(toHour, 0, 0, 0)).build();
  }

  @Test
  public void handsOverMileageFillingsAndPilferage() {
    indexVehicle("vehicle_master_new", "FV1", "TYPE_22", "WORKING");
    indexVehicle("vehicle_master_new", "FV2", "TYPE_22", "WORKING");
    // FV1 drives 0.1 degree north every 10 minutes and fills 48 at T+30
    double[] fuel = {100, 98, 96, 144, 142, 140, 138};
    for (int k = 0; k < fuel.length; k++) {
      point("FV1", T.plusMinutes(10 * k), fuel[k], 40, 12 + 0.1 * k, 77);
    }
    // FV2 stops from T+10 to T+30 and loses 3 a minute from T+15 to T+20
    for (int m = 0; m <= 40; m++) {
      // FV2 holds 200 until minute 15, then loses 3 a minute to 185 at minute 20 and stays there.
      // That is a 15 loss, and it falls inside the stop from minute 10 to minute 30.
      double level = m <= 15 ? 200 : m <= 20 ? 200 - 3 * (m - 15) : 185;
      point("FV2", T.plusMinutes(m), level, m >= 10 && m <= 30 ? 0 : 40, 12, 77);
    }

    // Fillings are generated before the mileage is read, since the mileage below expects the 46
    // filled.
    service.generateFillingInfo(START, END);
    List<VehicleFillingInfo> fillings = service.getFillingInfo("FV1", START, END);
    assertEquals(1, fillings.size());
    // 15-minute averages around the rise: (144 + 142) / 2 - (96 + 98) / 2
    assertEquals(46.0, fillings.get(0).getFilledFuel(), 1e-9);
    // The filling starts at T+20, the last reading before the rise from 96 to 144.
    assertEquals(T.plusMinutes(20).getMillis(), fillings.get(0).getStartDateTime().getMillis());

    // 99 at the start, 139 at the end, 46 filled: 6 consumed over 66.72 km
    VehicleMileageInfo mileage = service.getMileageInfo("FV1", START, END);
    assertEquals(46.0, mileage.getFuelFilled(), 0);
    assertEquals(6.0, mileage.getFuelConsumed(), 0);
    // 66.72 km over 6 consumed gives 11.12 km per unit of fuel.
    assertEquals(11.12, mileage.getMileage(), 0);
    service.generateMileageInfo(START, END);
    VehicleMileageInfo saved = bean(VehicleMileageInfoService.class)
        .getVehicleMileageInfo("FV1:" + START.getMillis() + ":" + END.getMillis());
    assertEquals(11.12, saved.getMileage(), 0);
    assertEquals(FuelReportType.ADHOC, saved.getFuelReportType());

    service.generatePilferageInfo(START, END);
    List<VehiclePilferageInfo> events = service.getPilferageInfo("FV2", START, END);
    assertEquals(1, events.size());
    // 200 - 185 = 15, and the event starts at T+15, where the fall begins.
    assertEquals(15.0, events.get(0).getPilferageFuel(), 0);
    assertEquals(T.plusMinutes(15).getMillis(), events.get(0).getStartDateTime().getMillis());
    assertEquals(1, service.getPilferageInfoInDateRange(START, END).size());
    VehiclePilferageInfo event = service.getVehiclePilferageInfo(events.get(0).getId());
    // A classification set by the caller is expected to survive saveFuelPilferageInfo and a fresh
    // read.
    event.setPilferageClassification(true);
    service.saveFuelPilferageInfo(event);
    assertTrue(service.getVehiclePilferageInfo(event.getId()).getPilferageClassification());
  }

  @Test
  public void overlappingEventsOfAllVehicles() {
    indexVehicle("vehicle_master_new", "OV1", "TYPE_22", "WORKING");
    indexVehicle("vehicle_master_new", "OV2", "TYPE_22", "WORKING");
    // OV1's events overlap; OV2's only touch at 11:00
    bean(VehicleFillingInfoService.class).save(Arrays.asList(filling("F1", "OV1", 10, 0, 11),
        filling("F2", "OV1", 10, 30, 12), filling("F3", "OV2", 10, 0, 11),
        filling("F4", "OV2", 11, 0, 12)));
    bean(VehiclePilferageInfoService.class).save(Arrays.asList(pilferage("P1", "OV1", 10, 0, 11),
        pilferage("P2", "OV1", 10, 30, 12), pilferage("P3", "OV2", 10, 0, 11),
        pilferage("P4", "OV2", 11, 0, 12)));
    DateTime from = T.withTime(9, 0, 0, 0);
    DateTime to = T.withTime(13, 0, 0, 0);

    // F3 and F4 share only the instant 11:00, so touching ends do not count as an overlap. Only
    // OV1's pair is expected, and the same holds for the pilferage pairs.
    assertEquals(new HashSet<>(Arrays.asList("F1", "F2")), service
        .getOverlappingFillingEvents(from, to).stream().map(VehicleFillingInfo::getId)
        .collect(Collectors.toSet()));
    assertEquals(new HashSet<>(Arrays.asList("P1", "P2")), service
        .getOverlappingPilferageEvents(from, to).stream().map(VehiclePilferageInfo::getId)
        .collect(Collectors.toSet()));
  }

  @Test
  public void startAndEndFuelSummedOverAllVehicles() {
    indexVehicle("vehicle_master_new", "SV1", "TYPE_22", "WORKING");
    indexVehicle("vehicle_master_new", "SV2", "TYPE_22", "WORKING");
    indexVehicle("vehicle_master_new", "SV3", "TYPE_22", "WORKING");
    point("SV1", T.withTime(6, 30, 0, 0), 100.0, 0, 12, 77);
    point("SV1", T.withTime(7, 0, 0, 0), 120.0, 0, 12, 77);
    point("SV2", T.withTime(6, 10, 0, 0), null, 0, 12, 77);
    point("SV2", T.withTime(7, 30, 0, 0), 50.0, 0, 12, 77);
    point("SV3", T.withTime(5, 0, 0, 0), 80.0, 0, 12, 77);
    point("SV3", T.withTime(8, 30, 0, 0), 90.0, 0, 12, 77);

    // 06:00 to 08:00: the first readings with fuel of SV1 and SV2; SV3 has none there
    assertEquals(150.0, service.getStartAggregatedFuelForAllVehicle(T.withTime(6, 0, 0, 0), 2), 0);
    // The window runs back two hours from 08:00, and each vehicle's last reading with fuel counts:
    // SV1's 120 at 07:00 plus SV2's 50 gives 170.
    assertEquals(170.0, service.getEndAggregatedFuelForAllVehicles(T.withTime(8, 0, 0, 0), 2), 0);
  }
}
