/*
 * Checks FuelPumpService on pumps stored through its own create call. It covers the nearest-pump
 * lookup from one or more positions, and the create, read, delta update, full update and delete of
 * current and archived pumps. Every pump and position lies on longitude 77.59, so each distance is
 * just the latitude gap, about 111 km a degree.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.model.FuelPumpOld;

import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

public class FuelPumpServiceTest extends FuelTestSupport {

  private static final double LAT = 12.97;
  private static final double LON = 77.59;

  /**
   * The city is derived from the code, as "BLR city", so a later check can tell whether city
   * survived an update.
   */
  private static FuelPump pump(String code, String cityCode, double lat) {
    FuelPump pump = new FuelPump();
    pump.setFuelPumpCode(code);
    pump.setVendorName("IOCL");
    pump.setCity(cityCode + " city");
    pump.setCityCode(cityCode);
    pump.setLocation(new GeoJsonPoint(LON, lat));
    return pump;
  }

  /**
   * A position at the given latitude on the same meridian as every pump.
   */
  private static VehicleAuditData at(double lat) {
    return VehicleAuditData.builder().latitude(lat).longitude(LON).build();
  }

  @Test
  public void nearestPumpWithinTwoKilometres() {
    FuelPumpService service = bean(FuelPumpService.class);
    // 0.5 km and 1.5 km north of the point; 4.5 km north.
    service.createFuelPump(pump("NEAR", "BLR", LAT + 0.0045));
    service.createFuelPump(pump("MID", "BLR", LAT + 0.0135));
    service.createFuelPump(pump("FAR", "MYS", LAT + 0.0405));
    // From LAT, NEAR at 0.5 km wins over MID at 1.5 km.
    assertEquals("NEAR", service.getFuelPump(at(LAT)).getFuelPumpCode());
    // 2.5 km south: the nearest pump is 3 km away.
    assertNull(service.getFuelPump(at(LAT - 0.0225)));
    // The first point has none in range, the second is 1.1 km from MID.
    assertEquals("MID", service.getFuelPump(at(LAT - 0.0225), at(LAT + 0.0235)).getFuelPumpCode());
    // LAT + 0.1 is about 6.6 km past FAR, so neither point has a pump in range.
    assertNull(service.getFuelPump(at(LAT - 0.0225), at(LAT + 0.1)));
  }

  @Test
  public void pumpsAreCreatedOnceReadUpdatedAndDeleted() throws Throwable {
    FuelPumpService service = bean(FuelPumpService.class);
    service.createFuelPump(pump("NEAR", "BLR", LAT));
    service.createFuelPump(pump("MID", "BLR", LAT + 1));
    service.createFuelPump(pump("FAR", "MYS", LAT + 2));
    // Creating an existing code returns null and leaves the stored pump alone, so its city code
    // stays BLR.
    assertNull(service.createFuelPump(pump("NEAR", "XXX", LAT)));
    assertEquals("BLR", service.getFuelPump("NEAR").getCityCode());
    assertEquals(3, service.getFuelPumps().size());
    // Only the two BLR pumps match. They are sorted because the query order is not fixed.
    assertEquals("[MID, NEAR]", service.getFuelPumps("BLR").stream()
        .map(FuelPump::getFuelPumpCode).sorted().collect(Collectors.toList()).toString());

    FuelPump delta = new FuelPump();
    delta.setVendorName("HPCL");
    // The delta carries only vendorName, so the merge must keep the stored city and location.
    service.deltaUpdateFuelPump("MID", delta);
    FuelPump mid = service.getFuelPump("MID");
    assertEquals("HPCL", mid.getVendorName());
    assertEquals("BLR city", mid.getCity());
    assertEquals(new GeoJsonPoint(LON, LAT + 1), mid.getLocation());
    assertNull(service.deltaUpdateFuelPump("NONE", delta));

    // the code comes from the one replaced, not from the body
    service.updateFuelPump("FAR", delta);
    // A full update replaces the body, so cityCode, unset in delta, becomes null.
    assertEquals("HPCL", service.getFuelPump("FAR").getVendorName());
    assertNull(service.getFuelPump("FAR").getCityCode());
    assertNull(service.updateFuelPump("NONE", delta));
    service.deleteFuelPump("FAR");
    assertNull(service.getFuelPump("FAR"));

    FuelPumpOld old = new FuelPumpOld();
    old.setFuelPumpCode("OLD");
    old.setCity("Pune");
    assertEquals("OLD", service.createOldFuelPump(old).getFuelPumpCode());
    // Creating the same archived code a second time returns null.
    assertNull(service.createOldFuelPump(old));
    FuelPumpOld oldDelta = new FuelPumpOld();
    oldDelta.setState("MH");
    // The returned merge keeps city Pune, and the stored copy gains state MH.
    FuelPumpOld merged = service.deltaUpdateOldFuelPump("OLD", oldDelta);
    assertEquals("Pune", merged.getCity());
    assertEquals("MH", mongo().findById("OLD", FuelPumpOld.class).getState());
    assertNull(service.deltaUpdateOldFuelPump("NONE", oldDelta));
  }
}
