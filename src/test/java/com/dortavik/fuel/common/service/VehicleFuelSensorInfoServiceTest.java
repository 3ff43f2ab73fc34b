/*
 * Exercises classification of fuel sensor status. A batch classifies every indexed vehicle over a
 * window, saves one record per vehicle and sends status updates to the fleet stub. Single-vehicle
 * calls count only valid readings inside their window, skipping jumps and repeated timestamps, and
 * a prior period is used only for calibration. Saved daily windows are merged per vehicle, with
 * the scores weighted by point counts and the ticket attached. Vehicle master entries and readings
 * must be stored before a generate call.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortavik.common.client.TicketClient;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFuelSensorInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.data.mongodb.core.query.Query;

public class VehicleFuelSensorInfoServiceTest extends FuelTestSupport {

  private static final DateTime START = new DateTime(2024, 3, 1, 0, 0, IST);
  private static final DateTime END = START.plusDays(1);
  /** One step north: 1.112 km. */
  private static final double STEP = 0.01;

  /** 300 points a minute and a step apart from a minute after from on: 332.47 km. */
  private void drive(String vehicle, DateTime from, IntFunction<Double> fuel) {
    // The readings fall at minutes 1 to 300, with latitude running from 12 to 12 + 299 × 0.01 =
    // 14.99.
    List<VehicleAuditData> points = new ArrayList<>();
    for (int i = 0; i < 300; i++) {
      points.add(VehicleAuditData.builder().vehicleNumber(vehicle).date(from.plusMinutes(1 + i))
          .fuelValue(fuel.apply(i)).speed(60.0).latitude(12 + i * STEP).longitude(77.0).build());
    }
    mongo().insert(points, VehicleAuditData.class);
  }

  @Test
  public void batchClassifiesEachVehicleSavesAndSendsTheChanges() {
    // Each pair gives a vehicle number and its starting sensor status, and the results array below
    // is read in the same order.
    String[][] vehicles = {{"W", "WORKING"}, {"N", "WORKING"}, {"Z", "WORKING"},
        {"F", "WORKING"}, {"C", "WORKING"}, {"I", "WORKING"}, {"J", "FLUCTUATING"},
        {"X", "NOT_INSTALLED"}};
    for (String[] v : vehicles) {
      indexVehicle("vehicle_master_new", v[0], "TYPE_32", v[1]);
    }
    // W uses fuel steadily, N reads no fuel, Z reads zero every fifth point, F swings 300/320,
    // C moves without using fuel; I has two points, J and X none.
    drive("W", START, i -> 400 - 0.2 * i);
    drive("N", START, i -> null);
    drive("Z", START, i -> i % 5 == 0 ? 0.0 : 400 - 0.2 * i);
    drive("F", START, i -> i % 2 == 0 ? 300.0 : 320.0);
    drive("C", START, i -> 300.0);
    point("I", START.plusHours(1), 300.0, 50, 12, 77);
    point("I", START.plusHours(2), 290.0, 50, 12.5, 77);

    List<VehicleFuelSensorInfo> infos =
        bean(VehicleFuelSensorInfoService.class).generateVehicleFuelSensorInfos(START, END);

    Map<String, VehicleFuelSensorInfo> byVehicle = new HashMap<>();
    infos.forEach(i -> byVehicle.put(i.getVehicleNumber(), i));
    Map<String, String> status = new HashMap<>();
    byVehicle.forEach((k, i) -> status.put(k, i.getFuelSensorStatus().name()));
    Map<String, String> expected = new HashMap<>();
    // J starts as FLUCTUATING and X as NOT_INSTALLED, and neither has readings. J is expected to
    // become insufficient data, while X keeps NOT_INSTALLED.
    String[] results = {"WORKING", "NULL_DROPPING", "ZERO_DROPPING", "FLUCTUATING",
        "NOT_CALIBRATED", "INSUFFICIENT_DATA_TO_CLASSIFY", "INSUFFICIENT_DATA_TO_CLASSIFY",
        "NOT_INSTALLED"};
    for (int i = 0; i < vehicles.length; i++) {
      expected.put(vehicles[i][0], results[i]);
    }
    assertEquals(expected, status);

    VehicleFuelSensorInfo w = byVehicle.get("W");
    // The id joins the vehicle number with the window's start and end millis.
    assertEquals("W:" + START.getMillis() + ":" + END.getMillis(), w.getId());
    assertEquals(FuelReportType.ADHOC, w.getFuelReportType());
    assertEquals(300, (int) w.getActualDataPoints());
    // 300 points give 299 steps: 299 × 1.11195 ≈ 332.47 km.
    assertEquals(332.47, w.getTotalDistanceCovered(), 0.01);
    assertEquals(0.0, w.getFluctuationScore(), 0.01);
    assertEquals(400.0, w.getMaximumFuelValue(), 1e-9);
    // The last reading is 400 - 0.2 × 299 = 340.2.
    assertEquals(340.2, w.getMinimumFuelValue(), 1e-9);
    VehicleFuelSensorInfo n = byVehicle.get("N");
    // Every reading of N is null, so the null score is 100 and there is no max or min.
    assertEquals(100.0, n.getNullValueScore(), 0);
    assertNull(n.getMaximumFuelValue());
    assertNull(n.getMinimumFuelValue());
    // i % 5 == 0 holds for 60 of the 300 points, which is 20 percent.
    assertEquals(20.0, byVehicle.get("Z").getZeroValueScore(), 0);
    // F switches between 300 and 320 at every point, which gives the full fluctuation score.
    assertEquals(100.0, byVehicle.get("F").getFluctuationScore(), 0.01);

    // One record is saved per indexed vehicle, so J and X are included.
    assertEquals(8, mongo().count(new Query(),
        VehicleFuelSensorInfo.class));
    Map<String, String> sent = new HashMap<>();
    for (JsonNode update : servers.fleet.sensorStatusUpdates) {
      sent.put(update.get("vehicleNumber").asText(), update.get("updatedStatus").asText());
    }
    // Every vehicle but J is expected in the updates sent, including W and X, whose status did not
    // change.
    expected.remove("J");
    assertEquals(expected, sent);
  }

  @Test
  public void singleVehicleCallsCountOnlyTheirWindow() {
    VehicleFuelSensorInfoService service = bean(VehicleFuelSensorInfoService.class);
    // Deprecated call: the first point only seeds, a 22 km jump in a minute is invalid.
    double[] lat = {12, 12.01, 12.02, 12.03, 12.04, 12.24};
    // Max 98 and min 90 follow because the seeding 100 is left out, and 89 sits on the invalid
    // point. The distance is the four steps from 12 to 12.04.
    Double[] fuel = {100.0, 98.0, null, 0.0, 90.0, 89.0};
    for (int i = 0; i < 6; i++) {
      point("P", START.plusMinutes(1 + i), fuel[i], 40, lat[i], 77);
    }
    VehicleFuelSensorInfo p = service.generateVehicleFuelSensorInfo("P", START, END);
    assertEquals(6, (int) p.getActualDataPoints());
    assertEquals(1, (int) p.getInvalidDataPoints());
    assertEquals(1, (int) p.getNullValuedDataPoints());
    assertEquals(1, (int) p.getZeroValuedDataPoints());
    assertEquals(98.0, p.getMaximumFuelValue(), 0);
    assertEquals(90.0, p.getMinimumFuelValue(), 0);
    assertEquals(4 * 1.11195, p.getTotalDistanceCovered(), 0.001);

    // A 43 km jump and a repeated timestamp mid-window are skipped; later points are measured
    // from the last good one.
    double[] qLat = {12, 12.4, 12.01, 12.01, 12.02, 12.03, 12.04, 12.05};
    Double[] qFuel = {100.0, 96.0, 98.0, 97.0, null, 0.0, 90.0, 89.0};
    // Minute 3 appears twice, so the reading at index 3 repeats a timestamp.
    int[] qMinute = {1, 2, 3, 3, 4, 5, 6, 7};
    for (int i = 0; i < 8; i++) {
      point("Q", START.plusMinutes(qMinute[i]), qFuel[i], 40, qLat[i], 77);
    }
    VehicleFuelSensorInfo q = service.generateVehicleFuelSensorInfo("Q", START, END);
    assertEquals(1, (int) q.getInvalidDataPoints());
    assertEquals(1, (int) q.getNullValuedDataPoints());
    assertEquals(1, (int) q.getZeroValuedDataPoints());
    // The jump is skipped, so 12 to 12.01 is one step and 12.01 to 12.05 adds four, five steps in
    // all.
    assertEquals(5 * 1.11195, q.getTotalDistanceCovered(), 0.001);

    // Per vehicle: the six days before the start only calibrate; the window's own three points
    // (one null) decide the status.
    drive("D", START.minusDays(2), i -> 400 - 0.2 * i);
    point("D", START.plusHours(1), 330.0, 0, 14.99, 77);
    point("D", START.plusHours(2), null, 0, 14.99, 77);
    point("D", START.plusHours(3), 320.0, 0, 14.99, 77);
    VehicleFuelSensorInfo d = service.generateVehicleFuelSensorInfo(
        Vehicle.builder().vehicleNumber("D")
            .vehicleType("TYPE_22").fuelSensorStatus(FuelSensorStatus.WORKING).build(),
        START, END, FuelReportType.DAILY);
    assertEquals(FuelSensorStatus.NULL_DROPPING, d.getFuelSensorStatus());
    assertEquals(FuelReportType.DAILY, d.getFuelReportType());
    assertEquals(3, (int) d.getActualDataPoints());
    // One null in three readings gives 33.33.
    assertEquals(33.33, d.getNullValueScore(), 0);
    assertEquals(0.0, d.getTotalDistanceCovered(), 0);
    // 400 occurs only as the earlier drive's first reading, so the expected maximum includes the
    // calibration days. The minimum of 320 comes from the window.
    assertEquals(400.0, d.getMaximumFuelValue(), 0);
    assertEquals(320.0, d.getMinimumFuelValue(), 0);
  }

  private static VehicleFuelSensorInfo info(String vehicle, int fromDay, int toDay,
      FuelReportType type, int points, int nulls, int zeros, double fluctuation, Double max,
      Double min, FuelSensorStatus status) {
    // The id joins vehicle, start day and report type so records stay distinct, and the distance
    // is 50 per point.
    return VehicleFuelSensorInfo.builder().id(vehicle + fromDay + type).vehicleNumber(vehicle)
        .startTime(START.plusDays(fromDay)).endTime(START.plusDays(toDay)).fuelReportType(type)
        .actualDataPoints(points).nullValuedDataPoints(nulls).zeroValuedDataPoints(zeros)
        .fluctuationScore(fluctuation).maximumFuelValue(max).minimumFuelValue(min)
        .totalDistanceCovered(50.0 * points).fuelSensorStatus(status).build();
  }

  @Test
  public void aggregatedInfosMergeEachVehiclesWindowsWithItsTicket() throws Exception {
    FuelReportType daily = FuelReportType.DAILY;
    List<VehicleFuelSensorInfo> saved = new ArrayList<>();
    saved.add(info("A", 0, 1, daily, 10, 2, 0, 20, 300.0, 200.0, FuelSensorStatus.WORKING));
    saved.add(info("A", 1, 2, daily, 30, 0, 3, 40, 350.0, null, FuelSensorStatus.FLUCTUATING));
    saved.add(info("A", 2, 3, FuelReportType.ADHOC, 5, 5, 5, 90, 9.0, 1.0, null));
    // The ADHOC record has the wrong type, and the daily record for days 2 to 4 ends past day 3.
    // That leaves the three daily windows counted below.
    saved.add(info("A", 2, 4, daily, 5, 5, 5, 90, 9.0, 1.0, null));
    saved.add(info("B", 0, 1, daily, 4, 0, 0, 10, 250.0, 240.0, FuelSensorStatus.WORKING));
    mongo().insertAll(saved);
    TicketClient tickets = bean(TicketClient.class);
    // The ticket is raised for A's second daily window, and the merged record is expected to carry
    // its URL.
    java.net.URL url = tickets.createTicket(saved.get(1)).getTicketURL();

    VehicleFuelSensorInfoService service = bean(VehicleFuelSensorInfoService.class);
    assertEquals(3, service.getVehicleFuelSensorInfos(START, START.plusDays(3), daily).size());
    Map<String, VehicleFuelSensorInfo> byVehicle = new HashMap<>();
    service.getAggregatedVehicleFuelSensorInfos(START, START.plusDays(3), daily)
        .forEach(i -> byVehicle.put(i.getVehicleNumber(), i));
    assertEquals(2, byVehicle.size());
    VehicleFuelSensorInfo a = byVehicle.get("A");
    assertEquals(START, a.getStartTime().withZone(IST));
    assertEquals(START.plusDays(2), a.getEndTime().withZone(IST));
    // 10 + 30 points from A's two daily windows.
    assertEquals(40, (int) a.getActualDataPoints());
    // 2 nulls of 40 points is 5, and 3 zeros of 40 is 7.5.
    assertEquals(5.0, a.getNullValueScore(), 0);
    assertEquals(7.5, a.getZeroValueScore(), 0);
    // Weighted by points: (20 × 10 + 40 × 30) / 40 = 35.
    assertEquals(35.0, a.getFluctuationScore(), 0);
    assertEquals(350.0, a.getMaximumFuelValue(), 0);
    // The second window's null minimum is skipped, leaving 200.
    assertEquals(200.0, a.getMinimumFuelValue(), 0);
    // 50 × 40 points = 2000.
    assertEquals(2000.0, a.getTotalDistanceCovered(), 0);
    // The later window's status is expected, and the end time matches that window's end.
    assertEquals(FuelSensorStatus.FLUCTUATING, a.getFuelSensorStatus());
    assertEquals(url, a.getTicketURL());
    assertEquals(FuelSensorStatus.WORKING, byVehicle.get("B").getFuelSensorStatus());
    assertNull(byVehicle.get("B").getTicketURL());
  }
}
