/*
 * Exercises VehicleFillingInfoService over fillings held in Mongo. It covers detecting a filling
 * from fuel readings, batch generation and regeneration, and queries by window, filter and
 * instant. It also covers matching fillings to approvals and invoices, whose links then feed the
 * per-pump efficiency figures. Readings come from fillingTelemetry or raw VehicleAuditData. Other
 * tests store fillings directly through filling, with ids from id so assertions can name the
 * records they expect. Approvals and invoices start NOT_CHECKED, and tests read back both the
 * returned objects and what was stored.
 */
package com.dortavik.fuel.common.service;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.client.TicketClient;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.fuel.common.FuelTestSupport;
import com.dortavik.fuel.common.enums.DetectionType;
import com.dortavik.fuel.common.enums.MatchingStatus;
import com.dortavik.fuel.common.model.FillingApproval;
import com.dortavik.fuel.common.model.FillingInvoice;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.pojo.AggregatedFillingEfficiencyInfo;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.model.pojo.VehicleFillingInfoFilterParam;
import com.dortavik.fuel.common.repository.mongo.VehicleFillingInfoMongoRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;

public class VehicleFillingInfoServiceTest extends FuelTestSupport {

  private static final String V1 = "HR55Y5125";
  private static final String V2 = "HR55Y0001";
  private static final double LAT = 28.46;
  private static final double LON = 77.03;
  private static final DateTime DAY = new DateTime(2017, 5, 16, 0, 0, IST);
  /**
   * T1015 to T1025 is the rise found in FUEL, and id(V1, T1015, T1025) is the id the service must
   * give that filling.
   */
  private static final DateTime T1015 = DAY.plusHours(10).plusMinutes(15);
  private static final DateTime T1025 = T1015.plusMinutes(10);

  /**
   * Set per test instance, which JUnit creates afresh for each test method.
   */
  private final VehicleFillingInfoService service = bean(VehicleFillingInfoService.class);
  private final VehicleFillingInfoMongoRepository repository =
      bean(VehicleFillingInfoMongoRepository.class);

  private static final double[] FUEL = {104, 102, 101, 100, 160, 170, 169, 168, 167};

  /**
   * Every 5 minutes from 10:00, standing at one place: 104 102 101 100 | 160 170 | 169 168 167.
   * The rise runs from 10:15 to 10:25; the start fuel averages the readings of the 15 minutes up
   * to 10:15 (100, 101, 102 = 101; 104 at 10:00 is 15 minutes off), the end fuel those from 10:25
   * (170, 169, 168 = 169): 68 filled. Pumps FP1 (~550 m) and FP2 (~1.7 km) are both within 2 km.
   */
  private void fillingTelemetry(String vehicle) {
    for (int i = 0; i < FUEL.length; i++) {
      point(vehicle, DAY.plusHours(10).plusMinutes(5 * i), FUEL[i], 0, LAT, LON);
    }
    // FP2 is saved before FP1, so picking FP1 has to come from distance rather than storage order.
    pump("FP2", LAT + 0.015, "PS2");
    pump("FP1", LAT + 0.005, "PS1");
    // TYPE_32 is what the generated filling must report as its vehicle type.
    indexVehicle("vehicle_master_new", vehicle, "TYPE_32", "WORKING");
  }

  private void pump(String code, double latitude, String pitStop) {
    FuelPump pump = new FuelPump();
    pump.setFuelPumpCode(code);
    pump.setLocation(new GeoJsonPoint(LON, latitude));
    pump.setNearestPitStop(pitStop);
    mongo().save(pump);
  }

  /**
   * The vehicle:startMillis:endMillis form the assertions expect the service to give detected
   * fillings.
   */
  private static String id(String vehicle, DateTime start, DateTime end) {
    return vehicle + ":" + start.getMillis() + ":" + end.getMillis();
  }

  /** Stores a filling of the given minutes from start. */
  private VehicleFillingInfo filling(String vehicle, DateTime start, int minutes,
      DetectionType type, String pump, String pitStop, double filled) {
    DateTime end = start.plusMinutes(minutes);
    // invoiceRecieved starts false, so invoice matching can be seen to set it.
    return repository.save(VehicleFillingInfo.builder().id(id(vehicle, start, end))
        .vehicleNumber(vehicle).startDateTime(start).endDateTime(end).detectionType(type)
        .fuelPumpCode(pump).nearestPitStopCode(pitStop).filledFuel(filled)
        .invoiceRecieved(false).build());
  }

  private static List<String> ids(List<VehicleFillingInfo> fillings) {
    return fillings.stream().map(VehicleFillingInfo::getId).collect(Collectors.toList());
  }

  private List<String> storedIds() {
    // Sorted as strings. The millis parts have equal length, so one vehicle's fillings sort by
    // start, and V2's HR55Y0001 sorts before V1.
    return ids(repository.findAll()).stream().sorted().collect(Collectors.toList());
  }

  private static Vehicle vehicle(String number) {
    Vehicle vehicle = new Vehicle();
    vehicle.setVehicleNumber(number);
    return vehicle;
  }

  private static FillingApproval approval(String vehicle, String pitStop, DateTime at) {
    FillingApproval approval = new FillingApproval();
    approval.setVehicleNumber(vehicle);
    approval.setPitStopLocation(pitStop);
    approval.setApprovalDateTime(at);
    approval.setMatchingStatus(MatchingStatus.NOT_CHECKED);
    return approval;
  }

  private static FillingInvoice invoice(String vehicle, String pump, DateTime slip, double amount) {
    FillingInvoice invoice = new FillingInvoice();
    invoice.setVehicleNumber(vehicle);
    invoice.setPumpCode(pump);
    invoice.setSlipDateTime(slip);
    invoice.setAmountFilled(amount);
    invoice.setMatchingStatus(MatchingStatus.NOT_CHECKED);
    return invoice;
  }

  @Test
  public void generatesOneVehiclesFillingWithNearestPumpAndTripWithoutStoringIt() {
    fillingTelemetry(V1);
    // A trip with only a departure, at 06:00. The 10:15 filling comes after it, so it must carry
    // TRIP-7.
    servers.fleet.trips.add(new ObjectMapper().createObjectNode().put("vehicleNumber", V1)
        .put("tripCode", "TRIP-7").put("departureTimestamp", DAY.plusHours(6).getMillis()));

    List<VehicleFillingInfo> fillings =
        service.generateVehicleFillingInfos(vehicle(V1), DAY, DAY.plusDays(1));

    assertEquals(1, fillings.size());
    VehicleFillingInfo filling = fillings.get(0);
    assertEquals(id(V1, T1015, T1025), filling.getId());
    assertEquals(101.0, filling.getStartFuel(), 1e-9);
    assertEquals(169.0, filling.getEndFuel(), 1e-9);
    assertEquals(68.0, filling.getFilledFuel(), 1e-9);
    assertEquals("TYPE_32", filling.getVehicleType());
    assertEquals("FP1", filling.getFuelPumpCode());
    assertEquals("PS1", filling.getNearestPitStopCode());
    assertEquals("TRIP-7", filling.getTripCode());
    assertEquals(DetectionType.CRON, filling.getDetectionType());
    assertEquals(Boolean.FALSE, filling.getCheckedForAdherence());
    // Generation returns the filling but stores nothing.
    assertEquals(0, repository.count());
  }

  @Test
  public void batchSavesTheFillingsOfEveryActiveVehicleSkippingOneThatFails() {
    // The same rise without coordinates: the filling cannot be placed, so V2 fails.
    for (int i = 0; i < FUEL.length; i++) {
      // Only vehicle, time, fuel and speed are set, with no latitude or longitude.
      mongo().save(VehicleAuditData.builder().vehicleNumber(V2)
          .date(DAY.plusHours(10).plusMinutes(5 * i)).fuelValue(FUEL[i]).speed(0.0).build());
    }
    indexVehicle("vehicle_master_new", V2, "TYPE_22", "WORKING");
    fillingTelemetry(V1);

    service.generateVehicleFillingInfos(DAY, DAY.plusDays(1));

    // V2's failure does not stop the batch: V1's filling is still saved, with its pump, and V2
    // gets none.
    assertEquals(singletonList(id(V1, T1015, T1025)), storedIds());
    assertEquals("FP1", repository.findOne(id(V1, T1015, T1025)).getFuelPumpCode());
  }

  @Test
  public void regenerationReplacesOnlyTheCronFillingsStartingInTheWindow() {
    fillingTelemetry(V1);
    // This CRON filling at 12:00 starts inside the window and must be replaced. The REAL_TIME one
    // at 13:00, the CRON one at 22:00 the day before and V2's must all stay.
    filling(V1, DAY.plusHours(12), 10, DetectionType.CRON, "FP9", null, 5);
    String realTime =
        filling(V1, DAY.plusHours(13), 10, DetectionType.REAL_TIME, "FP1", null, 5).getId();
    String dayBefore =
        filling(V1, DAY.minusHours(2), 10, DetectionType.CRON, "FP1", null, 5).getId();
    String otherVehicle = filling(V2, DAY.plusHours(12), 10, DetectionType.CRON, null, null, 5)
        .getId();

    service.regenerateVehicleFillingInfoEvent(vehicle(V1), DAY, DAY.plusDays(1));

    // The 12:00 FP9 filling is gone, and the newly detected 10:15 filling is stored with 68
    // filled.
    assertEquals(asList(otherVehicle, dayBefore, id(V1, T1015, T1025), realTime), storedIds());
    assertEquals(68.0, repository.findOne(id(V1, T1015, T1025)).getFilledFuel(), 1e-9);
  }

  @Test
  public void readsByWindowAndTypeByFilterAndAtAnInstant() {
    // Window 10:00-12:00. cron (10:00-10:10) and realTime (11:00-11:10) lie inside it, crossing
    // runs 11:55-12:05 over its end, and other is V2's.
    DateTime from = DAY.plusHours(10);
    DateTime to = DAY.plusHours(12);
    String realTime =
        filling(V1, DAY.plusHours(11), 10, DetectionType.REAL_TIME, null, null, 30).getId();
    String cron = filling(V1, from, 10, DetectionType.CRON, null, null, 40).getId();
    String crossing =
        filling(V1, to.minusMinutes(5), 10, DetectionType.CRON, null, null, 50).getId();
    String other = filling(V2, from, 10, DetectionType.CRON, null, null, 60).getId();

    // With true only the CRON filling comes back, and with false both types do, cron first by
    // start. crossing ends after 12:00 and is left out either way. With true and REAL_TIME, only
    // realTime comes back.
    assertEquals(singletonList(cron), ids(service.getVehicleFillingInfos(V1, from, to, true)));
    assertEquals(asList(cron, realTime), ids(service.getVehicleFillingInfos(V1, from, to, false)));
    assertEquals(singletonList(realTime),
        ids(service.getVehicleFillingInfos(V1, from, to, true, DetectionType.REAL_TIME)));

    VehicleFillingInfoFilterParam filter = VehicleFillingInfoFilterParam.builder()
        .vehicleNumber(V1).detectionType(DetectionType.CRON).startDate(from.getMillis())
        .endDate(to.getMillis()).build();
    // The filter keeps crossing, which starts at 11:55 inside the range though it ends past it,
    // unlike the window call.
    assertEquals(asList(cron, crossing),
        ids(service.getVehicleFillingInfos(filter)).stream().sorted().collect(Collectors.toList()));
    // A null filter returns all four stored fillings.
    assertEquals(4, service.getVehicleFillingInfos((VehicleFillingInfoFilterParam) null).size());
    assertEquals(singletonList(other), ids(service.getVehicleFillingInfos(
        VehicleFillingInfoFilterParam.builder().vehicleNumber(V2).build())));
    VehicleFillingInfo checked = repository.findOne(other);
    // Setting other as checked with both adherence flags makes it the only match for
    // compliedAdherence plus checkedForAdherence.
    checked.setCheckedForAdherence(true);
    checked.setCompliedQuantityAdherence(true);
    checked.setCompliedLocationAdherence(true);
    repository.save(checked);
    assertEquals(singletonList(other), ids(service.getVehicleFillingInfos(
        VehicleFillingInfoFilterParam.builder().compliedAdherence(true).checkedForAdherence(true)
            .build())));

    // 11:05 falls inside realTime's 11:00-11:10.
    assertEquals(realTime, service.getVehicleFillingInfo(V1, DAY.plusHours(11).plusMinutes(5))
        .getId());
    // 10:30 is after cron ended at 10:10 and before realTime starts, so no filling is found.
    assertNull(service.getVehicleFillingInfo(V1, DAY.plusHours(10).plusMinutes(30)));
  }

  @Test
  public void approvalMatchesTheCronFillingStartingWithinSixHoursAfterIt() {
    // The 08:00 approval has this CRON filling 2h15m later. The 03:00 approval has the REAL_TIME
    // filling 2 hours later, which does not count, and this one 7h15m later, beyond six hours.
    String cron = filling(V1, T1015, 10, DetectionType.CRON, "FP1", "PS1", 68).getId();
    filling(V1, DAY.plusHours(5), 10, DetectionType.REAL_TIME, "FP1", "PS1", 20);

    List<FillingApproval> approvals = service.matchFillingApprovalsAgainstEvents(asList(
        approval(V1, "PS1", DAY.plusHours(8)), approval(V1, "PS1", DAY.plusHours(3))));

    assertEquals(MatchingStatus.MATCH, approvals.get(0).getMatchingStatus());
    assertEquals(singletonList(cron), approvals.get(0).getFillingIds());
    assertEquals(MatchingStatus.NO_MATCH, approvals.get(1).getMatchingStatus());
    assertTrue(approvals.get(1).getFillingIds().isEmpty());
    // Both approvals are stored, matched or not.
    List<FillingApproval> stored = mongo().findAll(FillingApproval.class);
    assertEquals(2, stored.size());
    assertEquals(1, stored.stream().filter(a -> MatchingStatus.MATCH == a.getMatchingStatus())
        .count());
  }

  @Test
  public void invoiceMatchesTheCronFillingsAtItsPumpAroundItsSlipTime() {
    // The FP1 invoice, slipped at 10:30, takes first (10:15) and second (10:55), but not later
    // (14:00) or the FP2 filling. The FP3 invoice has no filling.
    String first = filling(V1, T1015, 10, DetectionType.CRON, "FP1", "PS1", 68).getId();
    String second =
        filling(V1, T1015.plusMinutes(40), 10, DetectionType.CRON, "FP1", "PS1", 32).getId();
    String later = filling(V1, DAY.plusHours(14), 10, DetectionType.CRON, "FP1", "PS1", 50)
        .getId();
    String otherPump = filling(V1, T1015, 20, DetectionType.CRON, "FP2", "PS2", 10).getId();

    List<FillingInvoice> invoices = service.matchFillingInvoicesAgainstEvents(asList(
        invoice(V1, "FP1", DAY.plusHours(10).plusMinutes(30), 125),
        invoice(V1, "FP3", DAY.plusHours(10).plusMinutes(30), 40)));

    FillingInvoice matched = invoices.get(0);
    assertEquals(MatchingStatus.MATCH, matched.getMatchingStatus());
    assertEquals(asList(first, second), matched.getFillingIds().stream().sorted()
        .collect(Collectors.toList()));
    // Detected 68 + 32 = 100 against 125 invoiced gives 100 / 125 = 80 percent.
    assertEquals(100.0, matched.getDetectedAmountFilled(), 1e-9);
    assertEquals(80.0, matched.getDetectionAccuracyPercentage(), 1e-9);
    FillingInvoice unmatched = invoices.get(1);
    assertEquals(MatchingStatus.NO_MATCH, unmatched.getMatchingStatus());
    assertTrue(unmatched.getFillingIds().isEmpty());
    // With nothing detected, amount and accuracy are both 0.0, not null.
    assertEquals(0.0, unmatched.getDetectedAmountFilled(), 1e-9);
    assertEquals(0.0, unmatched.getDetectionAccuracyPercentage(), 1e-9);

    assertEquals(2, mongo().findAll(FillingInvoice.class).size());
    // Only the matched fillings get invoiceRecieved set.
    assertTrue(repository.findOne(first).getInvoiceRecieved());
    assertTrue(repository.findOne(second).getInvoiceRecieved());
    assertFalse(repository.findOne(later).getInvoiceRecieved());
    assertFalse(repository.findOne(otherPump).getInvoiceRecieved());
  }

  @Test
  public void eventsAreLinkedToTheApprovalBeforeThemAndTheInvoiceAroundThem() {
    // invoiced at 10:15 is 2h15m after the 08:00 approval and near the 10:30 slip. alone at 16:00
    // is eight hours after the approval and far from the slip, so it links to neither.
    String invoiced = filling(V1, T1015, 10, DetectionType.CRON, "FP1", "PS1", 68).getId();
    String alone = filling(V1, DAY.plusHours(16), 10, DetectionType.CRON, "FP1", "PS1", 30)
        .getId();
    FillingApproval approval = approval(V1, "PS1", DAY.plusHours(8));
    mongo().save(approval);
    FillingInvoice invoice = invoice(V1, "FP1", DAY.plusHours(10).plusMinutes(30), 80);
    mongo().save(invoice);

    // Given only DAY, the call returns both fillings, linked or not.
    List<VehicleFillingInfo> fillings = service.matchEventsAgainstApprovalsAndInvoices(DAY);

    assertEquals(2, fillings.size());
    assertTrue(repository.findOne(invoiced).getInvoiceRecieved());
    assertFalse(repository.findOne(alone).getInvoiceRecieved());
    FillingApproval storedApproval = mongo().findById(approval.getId(), FillingApproval.class);
    assertEquals(MatchingStatus.MATCH, storedApproval.getMatchingStatus());
    assertEquals(singletonList(invoiced), storedApproval.getFillingIds());
    FillingInvoice storedInvoice = mongo().findAll(FillingInvoice.class).get(0);
    assertEquals(MatchingStatus.MATCH, storedInvoice.getMatchingStatus());
    assertEquals(singletonList(invoiced), storedInvoice.getFillingIds());
    assertEquals(68.0, storedInvoice.getDetectedAmountFilled(), 1e-9);
    // 68 detected against 80 invoiced gives 68 / 80 = 85 percent.
    assertEquals(85.0, storedInvoice.getDetectionAccuracyPercentage(), 1e-9);
  }

  @Test
  public void efficiencyIsDetectedOverInvoicedPerPumpWithItsTicket() throws Exception {
    // For DAY, FPX1 has two CRON fillings, 68 and 32, from two vehicles, plus a REAL_TIME one that
    // is not counted. FPX2 has one CRON filling of 50. The pumpless 17:00 filling forms no group,
    // and the 01:00 filling of the next day is outside the range.
    String first = filling(V1, T1015, 10, DetectionType.CRON, "FPX1", "PS1", 68).getId();
    String second = filling(V2, T1015, 10, DetectionType.CRON, "FPX1", "PS1", 32).getId();
    filling(V1, DAY.plusHours(13), 10, DetectionType.REAL_TIME, "FPX1", "PS1", 40);
    filling(V1, DAY.plusHours(15), 10, DetectionType.CRON, "FPX2", "PS2", 50);
    filling(V1, DAY.plusHours(17), 10, DetectionType.CRON, null, null, 20);
    filling(V1, DAY.plusDays(1).plusHours(1), 10, DetectionType.CRON, "FPX1", "PS1", 70);
    // The invoice names both FPX1 fillings, so 100 detected over 125 invoiced gives 80.
    FillingInvoice invoice = invoice(V1, "FPX1", T1015, 125);
    invoice.setFillingIds(asList(first, second));
    mongo().save(invoice);
    TicketClient tickets = bean(TicketClient.class);
    // A ticket for FPX1 is opened first, and that pump's result must carry its URL.
    AggregatedFillingEfficiencyInfo ticketed =
        AggregatedFillingEfficiencyInfo.builder().fuelPumpCode("FPX1").fillingEfficiency(80.0)
            .build();
    URL url = tickets.createTicket(ticketed).getTicketURL();
    try {
      List<AggregatedFillingEfficiencyInfo> infos =
          service.generateAggregatedFillingEfficiencyInfo(DAY, DAY.plusDays(1));

      infos.sort(Comparator.comparing(AggregatedFillingEfficiencyInfo::getFuelPumpCode));
      assertEquals(2, infos.size());
      AggregatedFillingEfficiencyInfo pump1 = infos.get(0);
      AggregatedFillingEfficiencyInfo pump2 = infos.get(1);
      assertEquals(Integer.valueOf(2), pump1.getNumberOfFillings());
      assertEquals(100.0, pump1.getTotalFillingAmountDetected(), 1e-9);
      assertEquals(125.0, pump1.getTotalFillingAmountInvoiced(), 1e-9);
      assertEquals(80.0, pump1.getFillingEfficiency(), 1e-9);
      assertEquals(url, pump1.getTicketURL());
      assertEquals("FPX2", pump2.getFuelPumpCode());
      assertEquals(50.0, pump2.getTotalFillingAmountDetected(), 1e-9);
      assertEquals(Integer.valueOf(1), pump2.getNumberOfFillings());
      assertEquals(0.0, pump2.getTotalFillingAmountInvoiced(), 1e-9);
      // With no invoice, FPX2 has 0 invoiced, no efficiency and no ticket.
      assertNull(pump2.getFillingEfficiency());
      assertNull(pump2.getTicketURL());
    } finally {
      // The finally block closes the ticket even when an assertion fails.
      tickets.closeTicket(ticketed.getEventId());
    }
  }
}
