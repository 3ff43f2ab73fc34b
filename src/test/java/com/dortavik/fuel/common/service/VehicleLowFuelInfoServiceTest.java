/*
 * Exercises low-fuel detection. A reading below the vehicle type's threshold opens a record keyed
 * by vehicle and that reading's time, and later low readings move its end and current fuel. A
 * reading back above the threshold closes the record, while null and zero readings neither extend
 * nor close it. The test ends with lookups by activity and by window and with saving an action.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.model.VehicleLowFuelInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

public class VehicleLowFuelInfoServiceTest extends FuelTestSupport {

  private static Set<String> ids(List<VehicleLowFuelInfo> infos) {
    return infos.stream().map(VehicleLowFuelInfo::getId).collect(Collectors.toSet());
  }

  @Test
  public void lowFuelOpensExtendsClosesAndIsRead() {
    DateTime now = DateTime.now();
    indexVehicle("vehicle_master_new", "L", "TYPE_32", "WORKING");
    indexVehicle("vehicle_master_new", "R", "TYPE_32_REEFER", "WORKING");
    indexVehicle("vehicle_master_new", "H", "TYPE_32", "WORKING");
    indexVehicle("vehicle_master_new", "Q", "TYPE_32", "WORKING");
    // L dips to 190 and stays below 200 (a null and a zero between); R is a reefer under 400.
    Double[] fuel = {250.0, 190.0, null, 0.0, 180.0};
    // Minutes ago for each reading; the latitude rises by 0.01 per reading, so the 190 reading
    // sits at 12.01.
    int[] ago = {50, 40, 35, 30, 20};
    for (int i = 0; i < 5; i++) {
      point("L", now.minusMinutes(ago[i]), fuel[i], 30, 12 + i / 100.0, 77);
    }
    // The reefer is expected to trip below 400, so 390 opens an event at 20 minutes ago.
    point("R", now.minusMinutes(30), 420.0, 30, 13, 77);
    point("R", now.minusMinutes(20), 390.0, 30, 13, 77);
    // H stays at 300, above its threshold, so no event is raised.
    point("H", now.minusMinutes(20), 300.0, 30, 13, 77);
    // Q reads no fuel: its open record is left as it is.
    point("Q", now.minusMinutes(20), null, 30, 13, 77);
    point("Q", now.minusMinutes(10), 0.0, 30, 13, 77);
    VehicleLowFuelInfoService service = bean(VehicleLowFuelInfoService.class);
    // This stored record ended two hours ago and is still active. A second create with the same id
    // gives null.
    VehicleLowFuelInfo q = VehicleLowFuelInfo.builder().id("Q:1").vehicleNumber("Q")
        .endDateTime(now.minusHours(2)).currentFuel(150.0).isActive(true).build();
    assertEquals("Q:1", service.createVehicleLowFuelInfo(q).getId());
    assertNull(service.createVehicleLowFuelInfo(q));

    String l = "L:" + now.minusMinutes(40).getMillis();
    String r = "R:" + now.minusMinutes(20).getMillis();
    // Each id uses the first low reading: L's 190 at 40 minutes ago and R's 390 at 20.
    assertEquals(new HashSet<>(java.util.Arrays.asList(l, r)),
        ids(service.generateVehicleLowFuelInfos()));
    VehicleLowFuelInfo event = service.getVehicleLowFuelInfo(l);
    assertEquals(190.0, event.getDetectedFuel(), 0);
    assertEquals(180.0, event.getCurrentFuel(), 0);
    assertEquals(now.minusMinutes(20).getMillis(), event.getEndDateTime().getMillis());
    // The location comes from the detecting reading, at longitude 77 and latitude 12.01.
    assertEquals(new GeoJsonPoint(77, 12.01), event.getLocation());
    assertEquals("TYPE_32", event.getVehicleType());
    assertTrue(event.getIsActive());
    assertFalse(event.getActionTaken());

    point("L", now.minusMinutes(10), 170.0, 30, 12.1, 77);
    // The lower reading moves the end and current fuel forward, while the detected fuel stays at
    // 190.
    service.generateVehicleLowFuelInfos();
    event = service.getVehicleLowFuelInfo(l);
    assertEquals(now.minusMinutes(40).getMillis(), event.getStartDateTime().getMillis());
    assertEquals(now.minusMinutes(10).getMillis(), event.getEndDateTime().getMillis());
    assertEquals(190.0, event.getDetectedFuel(), 0);
    assertEquals(170.0, event.getCurrentFuel(), 0);

    point("L", now.minusMinutes(5), 300.0, 0, 12.1, 77);
    // A reading of 300 closes the record and becomes its current fuel.
    service.generateVehicleLowFuelInfos();
    event = service.getVehicleLowFuelInfo(l);
    assertFalse(event.getIsActive());
    assertEquals(300.0, event.getCurrentFuel(), 0);

    assertTrue(service.getVehicleLowFuelInfo("Q:1").getIsActive());
    assertEquals(ids(service.getActiveVehicleLowFuelInfos()),
        new HashSet<>(java.util.Arrays.asList(r, "Q:1")));
    assertEquals(3, service.getAllVehicleLowFuelInfos().size());
    // Q:1 ended two hours ago, outside the window from 30 minutes ago, so only L and R come back.
    assertEquals(ids(service.getVehicleLowFuelInfos(now.minusMinutes(30), now)),
        new HashSet<>(java.util.Arrays.asList(l, r)));
    event.setActionTaken(true);
    assertTrue(service.save(event));
    assertTrue(service.getVehicleLowFuelInfo(l).getActionTaken());
  }
}
