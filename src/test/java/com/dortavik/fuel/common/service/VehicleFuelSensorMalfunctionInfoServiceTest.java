/*
 * Exercises detection of sensor dropouts while a vehicle is running and the review flow that
 * follows. Readings and a running trip are stored, and the generate call raises one event per
 * dropout run, keyed by the vehicle and the time of the last valid reading. A delta update merges
 * review fields into the stored event, opening a ticket when the event is checked and removing it
 * on a bad detection. Running generation twice must not duplicate the event.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.client.TicketClient;
import com.dortavik.common.enums.EngineStatus;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.enums.FuelSensorMalfunctionActionType;
import com.dortavik.fuel.common.model.VehicleFuelSensorMalfunctionInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

public class VehicleFuelSensorMalfunctionInfoServiceTest extends FuelTestSupport {

  @Test
  public void dropoutRaisesAnEventThatTheReviewTicketsAndSaves() throws Throwable {
    DateTime now = DateTime.now();
    for (String vehicle : new String[] {"M", "S", "E"}) {
      indexVehicle("vehicle_master_new", vehicle, "TYPE_32", "WORKING");
    }
    // This running trip for M supplies the trip code and route expected on the event.
    servers.fleet.trips.add(new ObjectMapper().createObjectNode().put("vehicleNumber", "M")
        .put("tripCode", "T1").put("routeName", "BLR-MAA").put("status", "RUNNING")
        .put("departureTimestamp", now.minusHours(5).getMillis()));
    // M: last valid reading 120 min ago, then six dropouts over 60 min. S: only five dropouts.
    point("M", now.minusMinutes(130), 210.0, 30, 12.4, 77.5);
    // The last valid reading, at 120 minutes ago, fixes both the event id and its start.
    point("M", now.minusMinutes(120), 200.0, 30, 12.5, 77.5);
    point("S", now.minusMinutes(120), 200.0, 30, 12.5, 77.5);
    // Dropouts fall at 110, 100 and so on down to 60 minutes ago. M alternates null and zero, and
    // S gets only five nulls and no event, so five are not enough.
    for (int i = 0; i < 6; i++) {
      point("M", now.minusMinutes(110 - 10 * i), i % 2 == 0 ? null : 0.0, 0, 12.5, 77.5);
      if (i < 5) {
        point("S", now.minusMinutes(110 - 10 * i), null, 0, 12.5, 77.5);
      }
    }
    VehicleFuelSensorMalfunctionInfoService service =
        bean(VehicleFuelSensorMalfunctionInfoService.class);
    service.generateVehicleFuelSensorMalfunctionInfos();
    // A second pass is expected to leave a single event.
    service.generateVehicleFuelSensorMalfunctionInfos();

    List<VehicleFuelSensorMalfunctionInfo> events =
        service.getVehicleFuelSensorMalfunctionInfos(now.minusHours(3), now);
    assertEquals(1, events.size());
    String id = "M:" + now.minusMinutes(120).getMillis();
    VehicleFuelSensorMalfunctionInfo event = service.getVehicleFuelSensorMalfunctionInfo(id);
    assertEquals(id, events.get(0).getId());
    assertEquals("TYPE_32", event.getVehicleType());
    assertEquals(now.minusMinutes(120).getMillis(), event.getStartDateTime().getMillis());
    assertEquals(now.minusMinutes(60).getMillis(), event.getEndDateTime().getMillis());
    assertEquals(200.0, event.getStartFuel(), 0);
    // The last dropout, i = 5, is odd, so its value is 0.0.
    assertEquals(0.0, event.getEndFuel(), 0);
    // GeoJsonPoint takes longitude first, while the description lists latitude first.
    assertEquals(new GeoJsonPoint(77.5, 12.5), event.getLocation());
    assertEquals("12.5, 77.5", event.getLocationDescription());
    assertEquals(EngineStatus.IGNOFF, event.getLastEngineStatus());
    assertEquals(FuelSensorMalfunctionActionType.NOT_CHECKED,
        event.getFuelSensorMalfunctionActionType());
    assertEquals("T1", event.getTripCode());
    assertEquals("BLR-MAA", event.getCurrentRoute());

    // Checked: the merged record gets a ticket; a bad detection closes it.
    VehicleFuelSensorMalfunctionInfo review = new VehicleFuelSensorMalfunctionInfo();
    review.setDriverName("Ravi");
    review.setFuelSensorMalfunctionActionType(FuelSensorMalfunctionActionType.CHECKED);
    service.deltaUpdateVehicleFuelSensorMalfunctionInfo(id, review);
    TicketClient tickets = bean(TicketClient.class);
    event = service.getVehicleFuelSensorMalfunctionInfo(id);
    assertEquals("Ravi", event.getDriverName());
    assertEquals(200.0, event.getStartFuel(), 0);
    assertEquals(FuelSensorMalfunctionActionType.CHECKED, event.getFuelSensorMalfunctionActionType());
    assertEquals(tickets.findTicket(event.getEventId()).getTicketURL(), event.getTicketURL());
    assertTrue(tickets.findTicket(event.getEventId()).getSummary().startsWith("[ M ] - Sensor Malfunction by Ravi"));
    // A bad detection removes the ticket and clears the URL on the stored event.
    review.setFuelSensorMalfunctionActionType(FuelSensorMalfunctionActionType.BAD_DETECTION);
    service.deltaUpdateVehicleFuelSensorMalfunctionInfo(id, review);
    assertFalse(tickets.ticketExists(event.getEventId()));
    assertNull(service.getVehicleFuelSensorMalfunctionInfo(id).getTicketURL());
    // An unknown id gives null.
    assertNull(service.deltaUpdateVehicleFuelSensorMalfunctionInfo("M:1", review));

    event.setDriverPhone("98450");
    // save writes the whole event, and the phone set here is read back.
    assertTrue(service.save(event));
    assertEquals("98450", service.getVehicleFuelSensorMalfunctionInfo(id).getDriverPhone());
  }
}
