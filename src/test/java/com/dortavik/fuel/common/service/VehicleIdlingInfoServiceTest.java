/*
 * Exercises idling detection and its record store. Stationary readings with ignition on open an
 * idling record keyed by vehicle and start time. Later idle readings extend the record, and a
 * moving reading closes it. The second test covers create, save and lookups by id, by activity, by
 * end-time window and by client code.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.enums.EngineStatus;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.model.VehicleIdlingInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

public class VehicleIdlingInfoServiceTest extends FuelTestSupport {

  /**
   * Each idle reading has speed 0, ignition on, fuel 300 and the same place, so only the time
   * differs.
   */
  private static void idle(String vehicle, DateTime date) {
    mongo().save(VehicleAuditData.builder().vehicleNumber(vehicle).date(date).fuelValue(300.0)
        .speed(0.0).latitude(12.5).longitude(77.5).location("Hosur").ignStatus(EngineStatus.IGNON)
        .build());
  }

  @Test
  public void idlingOverFiveMinutesOpensExtendsAndCloses() {
    DateTime now = DateTime.now();
    for (String vehicle : new String[] {"V", "U", "E"}) {
      indexVehicle("vehicle_master_new", vehicle, "TYPE_32", "WORKING");
    }
    // A moving reading at 40 minutes ago comes before the idle readings at 35, 30 and 25.
    point("V", now.minusMinutes(40), 300.0, 30, 12.45, 77.5);
    for (int minutes = 35; minutes >= 25; minutes -= 5) {
      idle("V", now.minusMinutes(minutes));
    }
    // U idles exactly five minutes.
    idle("U", now.minusMinutes(30));
    idle("U", now.minusMinutes(25));
    VehicleIdlingInfoService service = bean(VehicleIdlingInfoService.class);

    // Only V opens, since U's exactly five minutes is not enough: idling must last longer than
    // five.
    List<VehicleIdlingInfo> opened = service.generateVehicleIdlingInfos();
    assertEquals(1, opened.size());
    // The id joins the vehicle number with the millis of the first idle reading.
    String id = "V:" + now.minusMinutes(35).getMillis();
    VehicleIdlingInfo event = service.getVehicleIdlingInfo(id);
    assertEquals("TYPE_32", event.getVehicleType());
    assertEquals(now.minusMinutes(25).getMillis(), event.getEndDateTime().getMillis());
    // 35 to 25 minutes ago is 10 minutes.
    assertEquals(10.0, event.getIdlingTimeInMinutes(), 0);
    assertEquals(new GeoJsonPoint(77.5, 12.5), event.getLocation());
    assertEquals("Hosur", event.getLocationDescription());
    assertTrue(event.getIsActive());
    assertFalse(event.getActionTaken());

    idle("V", now.minusMinutes(20));
    // A new idle reading extends the same record to 15 minutes instead of adding another.
    service.generateVehicleIdlingInfos();
    event = service.getVehicleIdlingInfo(id);
    assertEquals(now.minusMinutes(35).getMillis(), event.getStartDateTime().getMillis());
    assertEquals(now.minusMinutes(20).getMillis(), event.getEndDateTime().getMillis());
    assertEquals(15.0, event.getIdlingTimeInMinutes(), 0);
    assertEquals(1, service.getVehicleIdlingInfos().size());

    // A reading with speed 20 ends the idling, so the record turns inactive.
    point("V", now.minusMinutes(15), 300.0, 20, 12.5, 77.5);
    service.generateVehicleIdlingInfos();
    assertFalse(service.getVehicleIdlingInfo(id).getIsActive());
    assertEquals(Collections.emptyList(), service.getActiveVehicleIdlingInfos());
    // With nothing new to open, the generate call returns null.
    assertNull(service.generateVehicleIdlingInfos());
  }

  private static VehicleIdlingInfo info(String id, int startHour, int endHour, String client,
      boolean active) {
    DateTime day = new DateTime(2024, 3, 1, 0, 0, IST);
    return VehicleIdlingInfo.builder().id(id).vehicleNumber(id).startDateTime(day.plusHours(startHour))
        .endDateTime(day.plusHours(endHour)).clientCode(client).isActive(active).build();
  }

  @Test
  public void recordsAreCreatedOnceSavedAndFound() {
    VehicleIdlingInfoService service = bean(VehicleIdlingInfoService.class);
    VehicleIdlingInfo a = info("a", 10, 11, "C1", true);
    VehicleIdlingInfo b = info("b", 12, 14, "C2", false);
    assertEquals("a", service.createVehicleIdlingInfo(a).getId());
    // An existing id gives null, and the stored record keeps C1, as read below.
    assertNull(service.createVehicleIdlingInfo(info("a", 1, 2, "C9", false)));
    assertTrue(service.save(Arrays.asList(b, info("c", 20, 23, "C2", false))));
    b.setTripCode("T7");
    assertTrue(service.save(b));

    DateTime day = new DateTime(2024, 3, 1, 0, 0, IST);
    assertEquals("C1", service.getVehicleIdlingInfo("a").getClientCode());
    assertEquals("T7", service.getVehicleIdlingInfo("b").getTripCode());
    assertEquals(3, service.getVehicleIdlingInfos().size());
    assertEquals("a", service.getActiveVehicleIdlingInfos().get(0).getId());
    assertEquals(1, service.getActiveVehicleIdlingInfos().size());
    // b's 12:00 to 14:00 reaches into the 11:00 to 13:00 window.
    assertEquals("b", service.getVehicleIdlingInfos(day.plusHours(11), day.plusHours(13)).get(0).getId());
    // a and b end at 11:00 and 14:00, inside the range, while c ends at 23:00.
    assertEquals(2, service.findByEndDateTimeBetween(day.plusHours(10), day.plusHours(15)).size());
    List<VehicleIdlingInfo> ofClient = service.findByEndDateTimeBetweenAndClientCodeIn(
        day.plusHours(10), day.plusHours(15), Collections.singletonList("C2"));
    assertEquals(1, ofClient.size());
    assertEquals("b", ofClient.get(0).getId());
  }
}
