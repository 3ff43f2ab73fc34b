/*
 * Tests the two vehicle services: DortavikVehicleService reads vehicle records from the
 * vehicle_master_new index and VehicleService from vehicle_master, with lookups by number,
 * pattern, type and active list, while history comes from telemetry readings with time and
 * distance deltas between consecutive points. The index helper writes the same three vehicles with
 * distinct types and sensor statuses, and numbers turns a result of Vehicle objects or plain
 * numbers into a sorted set so the assertions ignore order.
 */
package com.dortavik.fuel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.model.VehicleData;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;

public class VehicleServicesTest extends FuelTestSupport {

  /**
   * Vehicle elements give their number and any other element is cast to String; the TreeSet sorts
   * them and prints as "[KA01, KA02]".
   */
  private static TreeSet<String> numbers(Collection<?> vehicles) {
    return vehicles.stream().map(v -> v instanceof Vehicle ? ((Vehicle) v).getVehicleNumber()
        : (String) v).collect(Collectors.toCollection(TreeSet::new));
  }

  /**
   * Each vehicle gets its own type, so each single-type lookup below has one answer.
   */
  private static void index(String index) {
    indexVehicle(index, "KA01", "TYPE_22", "WORKING");
    indexVehicle(index, "KA02", "TYPE_32", "NOT_INSTALLED");
    indexVehicle(index, "KA03", "TYPE_40", "WORKING");
  }

  @Test
  public void dortavikVehicleServiceReadsTheCurrentMasterRecords() {
    index("vehicle_master_new");
    // An older version of a record is not current.
    servers.index("vehicle_master_new", Collections.singletonList(new ObjectMapper()
        .createObjectNode().put("vehicleNumber", "KA09").put("vehicleType", "TYPE_22")
        .put("version", 2)));
    DortavikVehicleService service = bean(DortavikVehicleService.class);
    // KA02, whose sensor is NOT_INSTALLED, is still among the active vehicles.
    assertEquals("[KA01, KA02, KA03]", numbers(service.getAllActiveVehicles()).toString());
    assertEquals("[KA01, KA02, KA03]", numbers(service.getAllVehicles()).toString());
    // An empty pattern matches all three even with 1 as the second argument.
    assertEquals("[KA01, KA02, KA03]", numbers(service.getVehiclesLike("", 1)).toString());
    Vehicle vehicle = service.getVehicleDetail("KA02");
    assertEquals("TYPE_32", vehicle.getVehicleType());
    assertEquals(FuelSensorStatus.NOT_INSTALLED, vehicle.getFuelSensorStatus());
    assertNull(service.getVehicleDetail("KA09"));
    // Numbers without a current record, KA09 here, are dropped from the result.
    assertEquals("[KA01, KA03]", numbers(service.findByVehicleNumberInAndIsActiveIsTrue(
        Arrays.asList("KA01", "KA03", "KA09"))).toString());
    assertEquals("KA03", service.getVehicleNumberByVehicleType("TYPE_40"));
    assertEquals("[KA01, KA02]", numbers(service.getVehicleNumberByVehicleTypes(
        Arrays.asList("TYPE_22", "TYPE_32"))).toString());
    // This method returns the numbers themselves, so its list is printed without the numbers
    // helper.
    assertEquals("[KA02]", service.getVehiclesLike("KA02", 5).toString());
    assertEquals("[KA03]", numbers(service.getVehiclesWithVehicleNumberLike("KA03", 5)).toString());
  }

  @Test
  public void projectVehicleServiceReadsItsOwnIndex() {
    // VehicleService reads the vehicle_master index, so the same records are written there.
    index("vehicle_master");
    VehicleService service = bean(VehicleService.class);
    assertEquals("[KA01, KA02, KA03]", numbers(service.getAllVehicles()).toString());
    // A null pattern matches all three, as the empty one does above.
    assertEquals("[KA01, KA02, KA03]", numbers(service.getVehiclesLike(null, 1)).toString());
    assertEquals("TYPE_40", service.getVehicleDetail("KA03").getVehicleType());
    assertNull(service.getVehicleDetail("KA09"));
    assertEquals("[KA01, KA02]", numbers(service.findByVehicleNumberInAndIsActiveIsTrue(
        Arrays.asList("KA01", "KA02"))).toString());
    assertEquals("KA01", service.getVehicleNumberByVehicleType("TYPE_22"));
    assertEquals("[KA02, KA03]", numbers(service.getVehicleNumberByVehicleTypes(
        Arrays.asList("TYPE_32", "TYPE_40"))).toString());
    assertEquals("[KA01]", service.getVehiclesLike("KA01", 5).toString());
    assertEquals("[KA02]", numbers(service.getVehiclesWithVehicleNumberLike("KA02", 5)).toString());
  }

  @Test
  public void historyComesFromTheTelemetry() {
    DateTime now = DateTime.now();
    // The 30-hour-old reading lies outside the default history window but inside the explicit
    // 31-hour one.
    point("KA01", now.minusHours(30), 310.0, 40, 11.99, 77);
    point("KA01", now.minusHours(2), 300.0, 40, 12, 77);
    point("KA01", now.minusHours(1), 290.0, 40, 12.01, 77);
    DortavikVehicleService service = bean(DortavikVehicleService.class);
    List<VehicleData> day = service.getHistoryData("KA01");
    assertEquals(2, day.size());
    // Readings come oldest first, so index 1 is the one from an hour ago.
    assertEquals(290.0, day.get(1).getFuel(), 0);
    assertEquals(3600, day.get(1).getDeltaSeconds());
    // The two latest points differ by 0.01 degree of latitude, about 1.112 km.
    assertEquals(1.112, day.get(1).getDeltaDistance(), 0.001);
    assertEquals(3, service.getHistoryData("KA01", now.minusHours(31), now).size());
    // A vehicle with no readings gives an empty list, not null.
    assertEquals(Collections.emptyList(), service.getHistoryData("KA02"));
    // The new point's deltas are taken against the given previous one: 30 minutes after the now-1h
    // reading gives 1800 s.
    VehicleData next = service.getComputedVehicleData(day.get(1),
        point("KA01", now.minusMinutes(30), 285.0, 40, 12.02, 77));
    assertEquals(1800, next.getDeltaSeconds());
    assertEquals(285.0, next.getFuel(), 0);
  }
}
