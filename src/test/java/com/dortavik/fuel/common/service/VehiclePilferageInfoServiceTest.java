/*
 * Tests the pilferage event service against per-minute telemetry written through the support
 * class's point helper. It covers detection of a stoppage drop and of a missing-data gap,
 * confidence scoring that keeps strong events and deletes weak ones, reads by vehicle and time
 * window, ticket opening and closing on action changes, and create, update, save and delete.
 * stopAndGap builds the readings, and event builds stored events whose id is the vehicle number
 * and start minute. Every time here is an offset from the fixed T, and END at T+180 lies after the
 * last reading at T+140.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.client.TicketClient;
import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.enums.PilferageActionType;
import com.dortavik.fuel.common.enums.PilferageType;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;
import com.dortavik.fuel.common.model.pojo.PilferageConfidenceScoreInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;

public class VehiclePilferageInfoServiceTest extends FuelTestSupport {

  /**
   * A fixed start keeps every millisecond value in the expected ids and times reproducible.
   */
  private static final DateTime T = new DateTime(2020, 1, 1, 10, 0, IST);
  private static final DateTime END = T.plusMinutes(180);

  private final VehiclePilferageInfoService service = bean(VehiclePilferageInfoService.class);

  /**
   * One reading a minute at 12N 77E: moving at 200 until T+20; stopped T+20 to T+40 while the
   * fuel falls 3 a minute from T+25 to T+30 (200 to 185); moving at 185 to T+60; then nothing for
   * an hour, and from T+120 to T+140 moving at 135, 0.5 degree (55.597 km) further north. 82
   * readings.
   */
  private static void stopAndGap(String vehicleNumber) {
    // The first block runs m = 0 to 60 inclusive, 61 readings; with the 21 of the second block
    // that makes the 82 readings the density figures count.
    for (int m = 0; m <= 60; m++) {
      // Worked values: m = 27 gives 200 - 3 × 2 = 194, m = 30 gives 185, and every later minute
      // holds 185.
      double fuel = m <= 25 ? 200 : m <= 30 ? 200 - 3 * (m - 25) : 185;
      // The fifth argument is 0 for m from 20 to 40 inclusive and 40 otherwise, which is the
      // stoppage the detector finds.
      point(vehicleNumber, T.plusMinutes(m), fuel, m >= 20 && m <= 40 ? 0 : 40, 12, 77);
    }
    // Nothing is written for minutes 61 to 119, so the readings at T+60 and T+120 bound the gap.
    for (int m = 120; m <= 140; m++) {
      point(vehicleNumber, T.plusMinutes(m), 135.0, 40, 12.5, 77);
    }
  }

  /**
   * TYPE_22 is the type whose ideal use gives the 5.8 in the missing-data figure below.
   */
  private static Vehicle vehicle(String vehicleNumber) {
    return Vehicle.builder().vehicleNumber(vehicleNumber).vehicleType("TYPE_22")
        .fuelSensorStatus(FuelSensorStatus.WORKING).build();
  }

  /**
   * event("PV1", 10, 20) gives id "PV1:10" from T+10 to T+20; detected events use another id form,
   * the vehicle with start and end millis.
   */
  private static VehiclePilferageInfo event(String vehicleNumber, int startMinute, int endMinute) {
    return VehiclePilferageInfo.builder()
        .id(vehicleNumber + ":" + startMinute).vehicleNumber(vehicleNumber)
        .startDateTime(T.plusMinutes(startMinute)).endDateTime(T.plusMinutes(endMinute))
        .pilferageFuel(10.0).pilferageType(PilferageType.LONG_STOPPAGE_INVALUES).build();
  }

  /**
   * Sorting makes the comparisons independent of the order the service returns.
   */
  private static List<String> ids(List<VehiclePilferageInfo> events) {
    return events.stream().map(VehiclePilferageInfo::getId).sorted().collect(Collectors.toList());
  }

  @Test
  public void stopAndGapWithDropsGiveTheirEvents() throws Exception {
    stopAndGap("PV1");
    // The trip record departing at T is what gives the stop event its trip code and route.
    servers.fleet.trips.add(new ObjectMapper().createObjectNode().put("vehicleNumber", "PV1")
        .put("departureTimestamp", T.getMillis()).put("tripCode", "TRIP-1")
        .put("routeName", "BLR-MAA"));

    // The stop event comes first and the gap second, matching their start times.
    List<VehiclePilferageInfo> events = service.generateVehiclePilferageInfos(vehicle("PV1"), T, END);

    assertEquals(2, events.size());
    VehiclePilferageInfo stop = events.get(0);
    assertEquals(PilferageType.LONG_STOPPAGE_INVALUES, stop.getPilferageType());
    // Detected ids join the vehicle number with the drop's start and end in epoch millis, T+25 and
    // T+30 here, not with the stoppage bounds.
    assertEquals("PV1:" + T.plusMinutes(25).getMillis() + ":" + T.plusMinutes(30).getMillis(),
        stop.getId());
    // The stoppage spans the zero readings, T+20 to T+40, wider than the drop itself.
    assertEquals(T.plusMinutes(20).getMillis(), stop.getStoppageStartDateTime().getMillis());
    assertEquals(T.plusMinutes(40).getMillis(), stop.getStoppageEndDateTime().getMillis());
    assertEquals(200.0, stop.getStartFuel(), 0);
    assertEquals(185.0, stop.getEndFuel(), 0);
    assertEquals(15.0, stop.getPilferageFuel(), 0);
    assertEquals("TRIP-1", stop.getTripCode());
    assertEquals("BLR-MAA", stop.getCurrentRoute());
    // A new detection starts unchecked.
    assertEquals(PilferageActionType.NOT_CHECKED, stop.getPilferageActionType());

    // the drop of 50 across the hour without data, less 55.597 km / 5.8 of ideal use on TYPE_22
    VehiclePilferageInfo gap = events.get(1);
    assertEquals(PilferageType.MISSING_DATA, gap.getPilferageType());
    assertEquals(T.plusMinutes(60).getMillis(), gap.getStartDateTime().getMillis());
    assertEquals(T.plusMinutes(120).getMillis(), gap.getEndDateTime().getMillis());
    assertEquals(185.0, gap.getStartFuel(), 0);
    assertEquals(135.0, gap.getEndFuel(), 0);
    // 185 - 135 = 50 and 55.597 / 5.8 = 9.586, so 50 - 9.586 = 40.414, which is compared exactly
    // as 40.41.
    assertEquals(40.41, gap.getPilferageFuel(), 0);
  }

  @Test
  public void detectionAndConfidenceScoresForAllVehiclesAreSaved() {
    // PV2 has no readings, so detection across all indexed vehicles finds only PV1's two events.
    indexVehicle("vehicle_master_new", "PV1", "TYPE_22", "WORKING");
    indexVehicle("vehicle_master_new", "PV2", "TYPE_22", "WORKING");
    stopAndGap("PV1");

    List<VehiclePilferageInfo> detected = service.generateVehiclePilferageInfos(T, END);

    // The list returned matches what is stored, so this overload saves what it detects.
    assertEquals(ids(detected), ids(service.getVehiclePilferageInfos()));
    assertEquals(2, detected.size());

    // The events of one vehicle are scored without being saved.
    List<VehiclePilferageInfo> scored = service.generatePilferageConfidenceScores(vehicle("PV1"), T, END);
    assertEquals(2, scored.size());
    // Only the first stored event is checked, and it still has no score info after the per-vehicle
    // call.
    assertNull(service.getVehiclePilferageInfos().get(0).getPilferageConfidenceScoreInfo());

    // PV3's fuel swings 200/150 minute by minute (autocorrelation score 0), and each of its two
    // events drops 40 in 60 s (a rate of 666.7): weak events, removed and deleted.
    indexVehicle("vehicle_master_new", "PV3", "TYPE_22", "WORKING");
    for (int m = 0; m <= 60; m++) {
      // Even minutes read 200 and odd ones 150, with the fifth argument 0 throughout.
      point("PV3", T.plusMinutes(m), m % 2 == 0 ? 200.0 : 150.0, 0, 12, 77);
    }
    // The events span T+25 to T+26 and T+30 to T+31, ids "PV3:25" and "PV3:30", inside the
    // stoppage set below.
    for (int m : new int[] {25, 30}) {
      VehiclePilferageInfo swing = event("PV3", m, m + 1);
      swing.setPilferageFuel(40.0);
      swing.setStoppageStartDateTime(T.plusMinutes(20));
      swing.setStoppageEndDateTime(T.plusMinutes(40));
      service.save(swing);
    }

    // Scoring the whole window both deletes weak events and stores score info, unlike the
    // per-vehicle call above.
    service.generatePilferageConfidenceScores(T, END);

    assertTrue(service.getVehiclePilferageInfos("PV3").isEmpty());

    List<VehiclePilferageInfo> stored = service.getVehiclePilferageInfos("PV1");
    // Sorting by start puts the stop (T+25) before the gap (T+60).
    stored.sort((a, b) -> a.getStartDateTime().compareTo(b.getStartDateTime()));
    // 15 over 300 s; 82 readings in the 620 minutes of the stop padded by 5 hours; no rise
    // around the event; lag-1 to 4 autocorrelation of the 82 readings averages 0.9396
    PilferageConfidenceScoreInfo stop = stored.get(0).getPilferageConfidenceScoreInfo();
    // The rate is fuel per second times 1000: 15 / 300 × 1000 = 50, and for PV3 40 / 60 × 1000 =
    // 666.7.
    assertEquals(50.0, stop.getFuelDropRate(), 1e-9);
    assertEquals(300.0, stop.getSecondsFromStoppageStart(), 0);
    // The stop runs T+20 to T+40, 20 minutes, and 5 hours on each side add 600, so 620.
    assertEquals(82.0 / 620, stop.getDataPointsDensity(), 1e-9);
    assertEquals(0.7377, stop.getAutoCorrelationScore(), 1e-4);
    // Fuel is flat at 200 before the drop and at 185 after it until the gap, so the four factors
    // sum to 0.
    assertEquals(0.0, stop.getPreRiseFactor() + stop.getPostRiseFactor()
        + stop.getImmediatePreRiseFactor() + stop.getImmediatePostRiseFactor(), 0);
    assertEquals(0.8556, stop.getPilferageConfidenceScore(), 0);
    // a missing-data event keeps a score of 0 but has its metrics: 40.41 over 3600 s
    PilferageConfidenceScoreInfo gap = stored.get(1).getPilferageConfidenceScoreInfo();
    // 40.41 / 3600 × 1000 = 11.225.
    assertEquals(11.225, gap.getFuelDropRate(), 1e-9);
    // The gap runs T+60 to T+120, 60 minutes, plus 600 of padding, so 660.
    assertEquals(82.0 / 660, gap.getDataPointsDensity(), 1e-9);
    assertEquals(0.0, gap.getPilferageConfidenceScore(), 0);
  }

  @Test
  public void readsSelectByVehicleAndWindow() {
    // inside the window; starting inside but ending after it; another vehicle's, inside
    service.save(Arrays.asList(event("PV1", 10, 20), event("PV1", 170, 190), event("PV2", 30, 40)));

    // The per-vehicle window read leaves out PV1:170, which starts at T+170 but ends at T+190,
    // past END.
    assertEquals(Arrays.asList("PV1:10"), ids(service.getVehiclePilferageInfos("PV1", T, END)));
    // The all-vehicle window read does include PV1:170, so the two window reads differ for events
    // ending after the window.
    assertEquals(Arrays.asList("PV1:10", "PV1:170", "PV2:30"),
        ids(service.getVehiclePilferageInfos(T, END)));
    assertEquals(Arrays.asList("PV1:10", "PV1:170"), ids(service.getVehiclePilferageInfos("PV1")));
    assertEquals(3, service.getVehiclePilferageInfos().size());
    assertEquals(10.0, service.getVehiclePilferageInfo("PV2:30").getPilferageFuel(), 0);
  }

  @Test
  public void deltaUpdateOpensAndClosesTheTicket() throws Throwable {
    TicketClient tickets = bean(TicketClient.class);
    service.save(event("PV1", 10, 20));
    // Tickets are looked up by the event class's full name joined to the event id with a colon.
    String eventId = VehiclePilferageInfo.class.getName() + ":PV1:10";

    service.deltaUpdateVehiclePilferageInfo("PV1:10",
        VehiclePilferageInfo.builder().pilferageActionType(PilferageActionType.IN_PROCESS).build());

    VehiclePilferageInfo opened = service.getVehiclePilferageInfo("PV1:10");
    assertEquals(PilferageActionType.IN_PROCESS, opened.getPilferageActionType());
    // Fields the delta leaves null keep their stored values, here the fuel of 10.
    assertEquals(10.0, opened.getPilferageFuel(), 0);
    // Moving to IN_PROCESS opens a ticket, and its URL is copied onto the event.
    assertEquals(tickets.findTicket(eventId).getTicketURL(), opened.getTicketURL());
    assertTrue(opened.getTicketURL().toString().startsWith(
        "http://127.0.0.1:" + servers.fleet.port() + "/tickets/FUEL-"));

    service.deltaUpdateVehiclePilferageInfo("PV1:10",
        VehiclePilferageInfo.builder().pilferageActionType(PilferageActionType.BAD_DETECTION).build());

    VehiclePilferageInfo closed = service.getVehiclePilferageInfo("PV1:10");
    assertEquals(PilferageActionType.BAD_DETECTION, closed.getPilferageActionType());
    // Moving to BAD_DETECTION closes the ticket and clears the URL on the event.
    assertNull(closed.getTicketURL());
    assertFalse(tickets.ticketExists(eventId));
    // An unknown id gives null rather than creating an event.
    assertNull(service.deltaUpdateVehiclePilferageInfo("none", closed));
  }

  @Test
  public void createUpdateSaveAndDelete() {
    assertEquals("PV1:10", service.createVehiclePilferageInfo(event("PV1", 10, 20)).getId());
    // A second create with an id already stored gives null.
    assertNull(service.createVehiclePilferageInfo(event("PV1", 10, 20)));

    // its own id, PV1:12, gives way to the one it replaces
    VehiclePilferageInfo replacement = event("PV1", 12, 25);
    replacement.setPilferageFuel(null);
    // The event stays under the id passed, PV1:10, but takes the replacement's times, so its end
    // becomes T+25.
    service.updateVehiclePilferageInfo("PV1:10", replacement);
    VehiclePilferageInfo updated = service.getVehiclePilferageInfo("PV1:10");
    assertEquals(T.plusMinutes(25).getMillis(), updated.getEndDateTime().getMillis());
    // Unlike the delta update, a full update copies nulls over stored values.
    assertNull(updated.getPilferageFuel());
    assertNull(service.updateVehiclePilferageInfo("none", replacement));

    assertTrue(service.save(event("PV1", 50, 60)));
    assertTrue(service.save(Arrays.asList(event("PV1", 70, 80), event("PV1", 170, 190))));
    // Deleting by id removes PV1:10, which now starts at T+12.
    service.deleteVehiclePilferageInfo("PV1:10");
    // starts strictly between the bounds
    service.deleteVehiclePilferageInfos(T.plusMinutes(50), T.plusMinutes(180));
    // PV1:50 starts exactly on the lower bound and so survives; PV1:70 and PV1:170 start inside
    // and are deleted.
    assertEquals(Arrays.asList("PV1:50"), ids(service.getVehiclePilferageInfos()));
  }
}
