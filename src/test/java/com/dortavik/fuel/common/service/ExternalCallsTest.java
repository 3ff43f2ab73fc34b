/*
 * Drives the services that work through outside HTTP endpoints and SNS, against servers.fleet and
 * servers.sns. Each test fills their lists (trips, pump feed, vehicles under servicing) or Mongo,
 * then calls one service bean. It then checks the returned value or what those servers recorded:
 * sensor updates, the authorization header and published messages. Trips and feed pumps are built
 * as Jackson trees through node, so the served JSON holds exactly the fields the test sets. Every
 * time is an offset from DAY.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.dto.FuelPumpDataDto;
import com.dortavik.fuel.common.dto.LineHaulTripDto;
import com.dortavik.fuel.common.dto.UpdateFuelSensorStatusDTO;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.model.FuelPumpOld;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.oauth2.resource.service.SsoService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

/** The jobs that reach the fleet's HTTP services and SNS. */
public class ExternalCallsTest extends FuelTestSupport {

  /**
   * Shared mapper, used only to turn maps into trees and to parse published SNS bodies.
   */
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final String V = "HR55Y5125";
  /**
   * Midnight of the test day in IST, so DAY.plusHours(21) is 21:00 that day.
   */
  private static final DateTime DAY = new DateTime(2017, 5, 16, 0, 0, IST);

  /** T1 ran 08:00-18:00 (placed 07:00), T2 runs from 21:00 (placed 20:00); X is another truck's. */
  private void trips() {
    // Trip X is placed at 19:00 but belongs to HR55Y0001, so every lookup for V must skip it even
    // where its times fit.
    servers.fleet.trips.addAll(Arrays.asList(trip(V, "T1", "CLOSED", 7, 8, 18),
        trip("HR55Y0001", "X", "RUNNING", 19, 20, null), trip(V, "T2", "RUNNING", 20, 21, null)));
  }

  @Test
  public void runningTripIsTheVehiclesRunningOne() {
    trips();
    LineHaulTripDto trip = bean(FuelExternalService.class).getRunningVehicleTripInfo(V);
    assertEquals("T2", trip.getTripCode());
    // T1 is CLOSED, so only T2 qualifies, and its 21:00 departure must come through to the
    // millisecond.
    assertEquals(DAY.plusHours(21).getMillis(), trip.getDepartureTimestamp().getMillis());
  }

  @Test
  public void currentTripRunsOverTheWholeWindow() {
    trips();
    FuelExternalService service = bean(FuelExternalService.class);
    // The window 12:00-12:00 lies inside T1's 08:00-18:00. Nothing covers 17:00-19:00, since T1
    // closes at 18:00 and T2 departs only at 21:00.
    assertEquals("T1", service.getCurrentTrip(V, DAY.plusHours(12), DAY.plusHours(12)).getTripCode());
    assertNull(service.getCurrentTrip(V, DAY.plusHours(17), DAY.plusHours(19)));
  }

  @Test
  public void placedTripIsPlacedWithinTheWindow() {
    trips();
    // T2 is placed at 20:00, inside 19:00-23:00. T1 was placed at 07:00, and X's 19:00 placement
    // is another vehicle's.
    assertEquals("T2", bean(FuelExternalService.class)
        .getPlacedTrip(V, DAY.plusHours(19), DAY.plusHours(23)).getTripCode());
  }

  @Test
  public void surroundingTripsOverlapTheWindow() {
    trips();
    // 17:00-22:00 overlaps the end of T1 up to 18:00 and T2 from 21:00, and they come back in that
    // order.
    assertEquals(Arrays.asList("T1", "T2"), bean(FuelExternalService.class)
        .getSurroundingTrips(V, DAY.plusHours(17), DAY.plusHours(22)).stream()
        .map(LineHaulTripDto::getTripCode).collect(Collectors.toList()));
  }

  @Test
  public void pumpFeedIsRead() {
    // feedPump takes latitude before longitude, so 27.2 must come back as the latitude and 76.28
    // as the longitude.
    servers.fleet.fuelPumps.add(feedPump("P1", "Highway Fuels", 27.2, 76.28));
    List<FuelPumpDataDto> feed = bean(FuelExternalService.class).getFuelPumpData();
    assertEquals(1, feed.size());
    assertEquals("Highway Fuels", feed.get(0).getVendorName());
    assertEquals(27.2, feed.get(0).getLattitude(), 0.0);
    assertEquals(76.28, feed.get(0).getLongitude(), 0.0);
  }

  @Test
  public void sensorStatusGoesOutWithAFreshTokenThatIsThenRevoked() {
    AssetService assetService = bean(AssetService.class);
    servers.fleet.lastAuthorization = null;
    // An empty list must send nothing: no status update and no authorization header are recorded.
    assetService.saveVehicleFuelSensorStatus(Collections.emptyList());
    assertNull(servers.fleet.lastAuthorization);
    assertTrue(servers.fleet.sensorStatusUpdates.isEmpty());

    assetService.saveVehicleFuelSensorStatus(Arrays.asList(
        new UpdateFuelSensorStatusDTO(V, "WORKING"), new UpdateFuelSensorStatusDTO("HR55Y0001", "FLUCTUATING")));
    assertEquals(Arrays.asList(V + " WORKING", "HR55Y0001 FLUCTUATING"),
        servers.fleet.sensorStatusUpdates.stream()
            .map(u -> u.get("vehicleNumber").asText() + " " + u.get("updatedStatus").asText())
            .collect(Collectors.toList()));
    String authorization = servers.fleet.lastAuthorization;
    // The header is Bearer plus a 36-character token of hex digits and hyphens. substring(7) drops
    // "Bearer " to get the token, which SSO must report as inactive once the call is done.
    assertTrue(authorization, authorization.matches("Bearer [0-9a-f-]{36}"));
    assertFalse(bean(SsoService.class).isActive(authorization.substring(7)));
  }

  @Test
  public void maintenanceFlagComesFromTheServicingService() {
    servers.fleet.vehiclesUnderServicing.add(V);
    VehicleService vehicleService = bean(VehicleService.class);
    // Only V is under servicing, so the other truck must come back as Boolean.FALSE rather than
    // null.
    assertEquals(Boolean.TRUE, vehicleService.isVehicleBlockedForMaintainance(V));
    assertEquals(Boolean.FALSE, vehicleService.isVehicleBlockedForMaintainance("HR55Y0001"));
  }

  @Test
  public void pumpSyncCreatesChangesAndArchivesAndAnEmptyFeedDeletesNothing() {
    // pump takes longitude first, so P1 starts at longitude 77.0, latitude 28.0.
    mongo().save(pump("P1", "Old Name", 77.0, 28.0));
    mongo().save(pump("P2", "Closed Pump", 76.0, 27.0));
    servers.fleet.fuelPumps.addAll(Arrays.asList(feedPump("P1", "New Name", 28.5, 77.5),
        feedPump("P3", "Fresh Pump", 26.0, 75.0)));
    FuelPumpService fuelPumpService = bean(FuelPumpService.class);
    // The feed keeps P1 with a new name and place, drops P2 and adds P3.
    fuelPumpService.syncFuelPumpData();

    // Coordinates print as [longitude, latitude]. Feed P1 had latitude 28.5 and longitude 77.5, so
    // it reads [77.5, 28.5].
    assertEquals(Arrays.asList("P1 New Name [77.5, 28.5]", "P3 Fresh Pump [75.0, 26.0]"), pumps());
    // P2 is no longer in the feed, so it must turn up as a FuelPumpOld that keeps its name and its
    // latitude, the Y of its point.
    FuelPumpOld old = mongo().findById("P2", FuelPumpOld.class);
    assertEquals("Closed Pump", old.getVendorName());
    assertEquals(27.0, old.getLocation().getY(), 0.0);

    servers.fleet.fuelPumps.clear();
    // A second sync with an empty feed must keep both P1 and P3 and archive nothing more.
    fuelPumpService.syncFuelPumpData();
    assertEquals(2, pumps().size());
    assertEquals(1, mongo().findAll(FuelPumpOld.class).size());
  }

  @Test
  public void fillingsOfATripArePublishedToSns() throws Exception {
    mongo().save(VehicleFillingInfo.builder().id("F1").vehicleNumber(V).tripCode("T1")
        .startFuel(125.0).endFuel(300.0).filledFuel(175.0).fuelPumpCode("P1")
        .location(new GeoJsonPoint(76.28, 27.2)).build());
    // F2 belongs to T2, so publishing T1 must leave it out.
    mongo().save(VehicleFillingInfo.builder().id("F2").vehicleNumber(V).tripCode("T2")
        .filledFuel(60.0).location(new GeoJsonPoint(76.0, 27.0)).build());
    bean(VehicleFillingInfoService.class).publishFuelFillingEvent("T1");

    // Only F1 is on T1, so exactly one message goes out. Element 0 of the record is the topic ARN
    // and element 1 the JSON body.
    assertEquals(1, servers.sns.published.size());
    assertEquals("arn:aws:sns:ap-southeast-1:000000000000:primetracking-events",
        servers.sns.published.get(0)[0]);
    JsonNode event = JSON.readTree(servers.sns.published.get(0)[1]);
    // Latitude 27.2 and longitude 76.28 are the Y and X of F1's GeoJsonPoint(76.28, 27.2), and the
    // filling id travels as fuelDeskFuelingId.
    assertEquals("F1 T1 P1 175.0 27.2 76.28", String.join(" ", event.get("fuelDeskFuelingId").asText(),
        event.get("tripCode").asText(), event.get("fuelPumpCode").asText(), event.get("filledFuel").asText(),
        event.get("latitude").asText(), event.get("longitude").asText()));
  }

  @Test
  public void generatedFillingCarriesTheTripItFallsIn() {
    indexVehicle("vehicle_master_new", V, "TYPE_24", "WORKING");
    // One reading every 5 minutes from 10:00 (minute 600): 100 until 10:10, then 160, 220 and 250
    // from 10:25. The filling starts at the last 100 reading, 10:10, and fills 250 - 100 = 150.
    double[] fuel = {100, 100, 100, 160, 220, 250, 250, 250};
    for (int i = 0; i < fuel.length; i++) {
      point(V, DAY.plusMinutes(600 + 5 * i), fuel[i], 0, 27.2, 76.28);
    }
    // T0 closes at 10:00, before the filling starts at 10:10, while T1 runs from 09:00 to 18:00
    // and so holds it.
    servers.fleet.trips.addAll(Arrays.asList(trip(V, "T0", "CLOSED", 1, 2, 10),
        trip(V, "T1", "CLOSED", 7, 9, 18)));
    Vehicle vehicle = new Vehicle();
    vehicle.setVehicleNumber(V);
    List<VehicleFillingInfo> fillings = bean(VehicleFillingInfoService.class)
        .generateVehicleFillingInfos(vehicle, DAY, DAY.plusDays(1));

    assertEquals(1, fillings.size());
    assertEquals("T1", fillings.get(0).getTripCode());
    assertEquals(150.0, fillings.get(0).getFilledFuel(), 1e-9);
    assertEquals(DAY.plusMinutes(610).getMillis(), fillings.get(0).getStartDateTime().getMillis());
  }

  private List<String> pumps() {
    // Sorted by code because findAll fixes no order. getCoordinates lists longitude, then
    // latitude.
    return mongo().findAll(FuelPump.class).stream().sorted((a, b) -> a.getFuelPumpCode().compareTo(b.getFuelPumpCode()))
        .map(p -> p.getFuelPumpCode() + " " + p.getVendorName() + " " + p.getLocation().getCoordinates())
        .collect(Collectors.toList());
  }

  private static FuelPump pump(String code, String vendor, double longitude, double latitude) {
    FuelPump pump = new FuelPump();
    pump.setFuelPumpCode(code);
    pump.setVendorName(vendor);
    pump.setLocation(new GeoJsonPoint(longitude, latitude));
    return pump;
  }

  /**
   * Takes latitude before longitude, the reverse of pump, and writes them under the keys lattitude
   * and longitude.
   */
  private static JsonNode feedPump(String code, String vendor, double latitude, double longitude) {
    return node("fuelPumpCode", code, "vendorName", vendor, "lattitude", latitude, "longitude", longitude);
  }

  /** A trip placed, departed and (unless null) closed at those hours of DAY. */
  private static JsonNode trip(String vehicle, String code, String status, int placed, int departed,
      Integer closed) {
    // A null closed hour becomes a JSON null for closedTimestamp rather than a missing key.
    return node("vehicleNumber", vehicle, "tripCode", code, "status", status,
        "placedTimestamp", DAY.plusHours(placed).getMillis(),
        "departureTimestamp", DAY.plusHours(departed).getMillis(),
        "closedTimestamp", null == closed ? null : DAY.plusHours(closed).getMillis());
  }

  /**
   * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
   * last key, and null values are kept as JSON nulls.
   */
  private static JsonNode node(Object... keyValues) {
    Map<Object, Object> map = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      map.put(keyValues[i], keyValues[i + 1]);
    }
    return JSON.valueToTree(map);
  }
}
