/*
 * Integration tests of the two adherence checks, run against fillings stored through
 * VehicleFillingInfoService. Each test stores vehicle plannings, rules and 20-minute fillings
 * placed relative to T0, runs a check, and reads back each filling's checked flag, complied flags,
 * compliance location and compliance quantity. The @Before planning gives both vehicles trip R1
 * over hours 0 to 10 and trip R2 over hours 12 to 30, so a filling's start minute decides which
 * trip, or which gap between trips, it falls in.
 */
package com.dortavik.fuel.common.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.model.VehicleRoute;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.model.FuelFillingAdheranceRule;
import com.dortavik.fuel.common.model.VehicleFillingAdherenceRule;
import com.dortavik.fuel.common.model.VehicleFillingInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;

public class AdherenceTest extends FuelTestSupport {

  /**
   * All filling and planning times are offsets from this instant in the fixed IST offset.
   */
  private static final DateTime T0 = new DateTime(2024, 3, 1, 0, 0, IST);

  /** Two trips of each vehicle: R1 over hours 0-10, R2 over hours 12-30. */
  @Before
  public void plannings() {
    for (String vehicle : asList("V1", "V2")) {
      planning(vehicle, "R1", 0, 10);
      planning(vehicle, "R2", 12, 30);
    }
  }

  @Test
  public void vehicleFillingAdherenceFlagsFillingsAgainstRuleOfTypeAndRoutes() {
    vehicleRule("TYPE_32", "PIT_A", 400.0);
    vehicleRule("TYPE_40", "PIT_C", null);
    // All on trip R2, after trip R1.
    String complies = filling("V1", "TYPE_32", 800, "PIT_A", 150, 300);
    // PIT_B is not the rule's location, so only the location check is expected to fail.
    String elsewhere = filling("V1", "TYPE_32", 900, "PIT_B", 150, 300);
    // 250 filled exceeds the rule's 200, so the quantity check is expected to fail.
    String tooMuch = filling("V1", "TYPE_32", 1000, "PIT_A", 250, 300);
    // Only 150 is filled, but the end fuel of 450 exceeds the tank limit of 400; the quantity
    // check is still expected to fail.
    String tankOver = filling("V1", "TYPE_32", 1100, "PIT_A", 150, 450);
    // The TYPE_40 rule has a null tank limit, so an end fuel of 999 is expected to pass.
    String noTankLimit = filling("V1", "TYPE_40", 1200, "PIT_C", 150, 999);
    // No rule exists for TYPE_22, so this filling is expected to stay unchecked.
    String noRule = filling("V1", "TYPE_22", 1300, "PIT_A", 150, 300);
    // On trip R1, with no trip before it: no previous route, so no rule matches.
    String firstTrip = filling("V1", "TYPE_32", 300, "PIT_A", 150, 300);

    // The two-day window covers every filling above.
    bean(VehicleFillingAdherenceService.class).validateRules(T0, T0.plusDays(2));

    assertEquals(asList(true, true, true, "PIT_A", 200.0), flags(complies));
    assertEquals(asList(true, false, true, "PIT_A", 200.0), flags(elsewhere));
    assertEquals(asList(true, true, false, "PIT_A", 200.0), flags(tooMuch));
    assertEquals(asList(true, true, false, "PIT_A", 200.0), flags(tankOver));
    assertEquals(asList(true, true, true, "PIT_C", 200.0), flags(noTankLimit));
    // Unchecked fillings are expected to keep null complied flags and null compliance values.
    assertEquals(asList(false, null, null, null, null), flags(noRule));
    assertEquals(asList(false, null, null, null, null), flags(firstTrip));
  }

  @Test
  public void checkAdherenceChecksOnlyFillingsStartingInItsWindow() {
    // With a null tank limit, only location and filled quantity decide the result.
    vehicleRule("TYPE_32", "PIT_A", null);
    String inside = filling("V1", "TYPE_32", 800, "PIT_A", 150, 300);
    // Minute 1200 is hour 20: still on R2, but after the 18-hour window, so only the window keeps
    // it out.
    String after = filling("V1", "TYPE_32", 1200, "PIT_A", 150, 300);

    bean(VehicleFillingInfoService.class).checkAdherence(T0, T0.plusHours(18));

    assertEquals(asList(true, true, true, "PIT_A", 200.0), flags(inside));
    // The filling keeps the false it was created with.
    assertEquals(false, flags(after).get(0));
  }

  @Test
  public void fuelFillingAdherenceUsesCurrentRouteOnTripAndNextRouteBetweenTrips() {
    // V2's vehicle master record is indexed as a working TYPE_32, matching the vehicle type of
    // both fuel rules.
    indexVehicle("vehicle_master_new", "V2", "TYPE_32", "WORKING");
    // The R1 rule has no re-fueling location or quantity.
    fuelRule("R1", "PIT_A", 200.0, null, null);
    fuelRule("R2", "PIT_C", 300.0, "PIT_B", 100.0);
    // RUNNING on trip R1.
    String running = filling("V2", "TYPE_32", 60, "PIT_A", 150, 300);
    // PIT_X is not R1's fueling location, so location is expected to fail, while 150 filled is
    // within 200.
    String runningElsewhere = filling("V2", "TYPE_32", 120, "PIT_X", 150, 300);
    // This filling's type is TYPE_22, and it is expected to be neither marked checked nor given a
    // compliance location.
    String noRule = filling("V2", "TYPE_22", 180, "PIT_A", 150, 300);
    // CLOSED between R1 and R2: judged by R2, at its fueling or re-fueling location.
    String refueling = filling("V2", "TYPE_32", 630, "PIT_B", 120, 300);
    // Minute 660 is hour 11 at R2's fueling location PIT_C, and 250 filled is within 300.
    String fueling = filling("V2", "TYPE_32", 660, "PIT_C", 250, 300);

    // This check returns a boolean, expected to be true. Its window starts an hour before T0.
    assertEquals(true, bean(FuelFillingAdheranceService.class)
        .validateRules(T0.minusHours(1), T0.plusDays(2)));

    assertEquals(asList(true, true, true, "PIT_A", 200.0), flags(running));
    assertEquals(asList(true, false, true, "PIT_A", 200.0), flags(runningElsewhere));
    assertEquals(asList(true, true, false, "PIT_B", 100.0), flags(refueling));
    assertEquals(asList(true, true, true, "PIT_C", 300.0), flags(fueling));
    // assertNotEquals lets both false and null pass.
    assertNotEquals(true, flags(noRule).get(0));
    assertEquals(null, flags(noRule).get(3));
  }

  private void planning(String vehicle, String route, int startHour, int endHour) {
    // Plannings are written straight to Mongo, bypassing any service.
    mongo().save(VehiclePlanning.builder().vehicleNumber(vehicle)
        .startDateTime(T0.plusHours(startHour)).endDateTime(T0.plusHours(endHour))
        .vehicleRoute(new VehicleRoute(route)).build());
  }

  /** Rule of the type for trip R2 after R1: at most 200 filled at the location. */
  private void vehicleRule(String type, String location, Double tankFuelQuantity) {
    VehicleFillingAdherenceRule rule = new VehicleFillingAdherenceRule();
    rule.setVehicleType(type);
    rule.setPreviousRoute("R1");
    rule.setCurrentRoute("R2");
    rule.setFillingLocation(location);
    rule.setFillingQuantity(200.0);
    rule.setTankFuelQuantity(tankFuelQuantity);
    mongo().save(rule);
  }

  private void fuelRule(String route, String location, Double quantity, String reLocation,
      Double reQuantity) {
    FuelFillingAdheranceRule rule = new FuelFillingAdheranceRule();
    rule.setRoute(route);
    rule.setVehicleType(VehicleType.TYPE_32);
    rule.setFuelingLocation(location);
    rule.setFuelingQuantity(quantity);
    rule.setReFuelingLocation(reLocation);
    rule.setReFuelingQuantity(reQuantity);
    mongo().save(rule);
  }

  /** A 20-minute filling starting the given minutes after T0, not yet checked. */
  private String filling(String vehicle, String type, int startMinute, String pitStop,
      double filled, double endFuel) {
    DateTime start = T0.plusMinutes(startMinute);
    // Created through the service, so the id follows vehicle:startMillis:endMillis. startFuel is
    // endFuel minus filled, for example 300 - 150 = 150.
    return bean(VehicleFillingInfoService.class).createVehicleFillingInfo(VehicleFillingInfo
        .builder().vehicleNumber(vehicle).vehicleType(type).startDateTime(start)
        .endDateTime(start.plusMinutes(20)).startFuel(endFuel - filled).endFuel(endFuel)
        .filledFuel(filled).nearestPitStopCode(pitStop).checkedForAdherence(false).build())
        .getId();
  }

  /** The stored filling's checked and complied flags, compliance location and quantity. */
  private List<Object> flags(String id) {
    // Reads the filling straight from Mongo after the check has run.
    VehicleFillingInfo f = mongo().findById(id, VehicleFillingInfo.class);
    return asList(f.getCheckedForAdherence(), f.getCompliedLocationAdherence(),
        f.getCompliedQuantityAdherence(), f.getComplianceNearestPitStopLocation(),
        f.getComplianceFuelQuantity());
  }
}
