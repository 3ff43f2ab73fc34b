/*
 * Checks fuel fillings from a time window that are not yet marked as checked against adherence
 * rules in a Drools session, then saves the outcome. validateRules reads the rule file, inserts
 * one FillingTripInfo per eligible filling with route context taken from surrounding vehicle
 * plannings, inserts every stored adherence rule, sets the log global, activates two rule-flow
 * groups with ActivateRuleFlowCommand and fires the rules. The trip list returned by the insertion
 * step is then reused to reload the fillings by id, copy the adherence fields onto them and save
 * them. All facts and the global are in place before firing, and the results are read only after
 * it.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.enums.VehiclePlanningStatus;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.service.RulesService;
import com.dortavik.common.service.VehiclePlanningService;
import com.dortavik.common.service.VehicleService;
import com.dortavik.fuel.common.model.FuelFillingAdheranceRule;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.pojo.FillingTripInfo;
import com.dortavik.fuel.common.repository.mongo.FuelFillingAdherenceMongoRepository;
import com.dortavik.fuel.common.service.FuelFillingAdheranceService;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drools.KnowledgeBase;
import org.drools.command.Context;
import org.drools.command.impl.GenericCommand;
import org.drools.command.impl.KnowledgeCommandContext;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.rule.impl.InternalAgenda;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FuelFillingAdheranceServiceImpl implements FuelFillingAdheranceService {

  private static final Logger log = LoggerFactory
      .getLogger(FuelFillingAdheranceServiceImpl.class);

  @Autowired
  RulesService rulesService;
  @Autowired
  VehicleFillingInfoService vehicleFillingInfoService;
  @Autowired
  VehiclePlanningService vehiclePlanningService;
  @Autowired
  FuelFillingAdherenceMongoRepository fuelFillingAdherenceMongoRepository;
  @Autowired
  VehicleService vehicleService;

  @Override
  public Boolean validateRules(DateTime startDateTime, DateTime endDateTime) {

    // The rules file is read on every call. The session built from it serves this run only and is
    // disposed at the end, also when a step throws.
    KnowledgeBase kbase = rulesService.readKnowledgeBase("rules/filling_adherence.drl");
    StatefulKnowledgeSession ksession = kbase.newStatefulKnowledgeSession();


    try {
      List<FillingTripInfo> checkedFillingTripList = insertFillingTripInfoIntoSession(ksession,
          startDateTime, endDateTime);
      insertAdherenceRulesIntoSession(ksession);
      ksession.setGlobal("log", log);
      // Both groups are activated before the single fireAllRules call, so rules in either group
      // can fire in that one pass.
      ksession.execute(new ActivateRuleFlowCommand("running_adherence"));
      ksession.execute(new ActivateRuleFlowCommand("closed_adherence"));
      ksession.fireAllRules();
      // Reads the results from the same objects that were inserted as facts, which is why this
      // comes after fireAllRules.
      List<VehicleFillingInfo> checkedVehicleFillings = populateFillingWithFillingTripInfo(
          ksession, checkedFillingTripList);
      vehicleFillingInfoService.save(checkedVehicleFillings);
    } finally {
      ksession.dispose();
    }

    return true;
  }

  /**
   * Fillings already marked true are skipped, while null or false are processed; a filling is also
   * skipped when the planning lookup returns null.
   */
  private List<FillingTripInfo> insertFillingTripInfoIntoSession(StatefulKnowledgeSession ksession,
      DateTime startDateTime, DateTime endDateTime) {
    List<VehicleFillingInfo> fillings = vehicleFillingInfoService
        .getVehicleFillingInfos(startDateTime, endDateTime);
    List<FillingTripInfo> checkedFillingTripList = new ArrayList<>();

    for (VehicleFillingInfo filling : fillings) {
      VehiclePlanningStatus status = null;
      // Declared inside the loop so that route values from one filling never carry over to the
      // next.
      String prevRoute = null, nextRoute = null, currentRoute = null;
      if (filling.getCheckedForAdherence() != null && filling.getCheckedForAdherence()) {
        continue;
      }
      Vehicle vehicle = vehicleService.getVehicleDetail(filling.getVehicleNumber());
      List<VehiclePlanning> plannings = vehiclePlanningService
          .getSurroundingVehiclePlannings(vehicle, filling.getStartDateTime(),
              filling.getEndDateTime());
      if (plannings == null) {
        continue;
      }
      // Example: one planning gives RUNNING with currentRoute set to its route name; two plannings
      // give CLOSED with prevRoute taken from the first and nextRoute from the second. valueOf
      // below throws on a vehicle type name that matches no constant, ending the whole run.
      if (plannings.size() == 1) {
        status = VehiclePlanningStatus.RUNNING;
        currentRoute = plannings.get(0).getVehicleRoute().getRouteName();
      } else {
        status = VehiclePlanningStatus.CLOSED;
        prevRoute = plannings.get(0).getVehicleRoute().getRouteName();
        nextRoute = plannings.get(1).getVehicleRoute().getRouteName();
      }


      FillingTripInfo fillingTrip = FillingTripInfo.builder()
          .id(filling.getId())
          .vehicleNumber(filling.getVehicleNumber())
          .startDateTime(filling.getStartDateTime())
          .endDateTime(filling.getEndDateTime())
          .startFuel(filling.getStartFuel())
          .endFuel(filling.getEndFuel())
          .nearestPitStop(filling.getNearestPitStopCode())
          .filledFuel(filling.getFilledFuel())
          .prevRoute(prevRoute)
          .currentRoute(currentRoute)
          .nextRoute(nextRoute)
          .tripStatus(status)
          .vehicleType(VehicleType.valueOf(filling.getVehicleType()))
          .build();
      // The same object goes into the session and into the returned list, so rule changes to the
      // fact are visible through the list.
      ksession.insert(fillingTrip);
      checkedFillingTripList.add(fillingTrip);
    }

    return checkedFillingTripList;
  }

  private void insertAdherenceRulesIntoSession(StatefulKnowledgeSession ksession) {

    // Every stored rule is inserted without filtering.
    List<FuelFillingAdheranceRule> adherances = (List<FuelFillingAdheranceRule>) fuelFillingAdherenceMongoRepository
        .findAll();
    for (FuelFillingAdheranceRule rule : adherances) {
      ksession.insert(rule);
    }
  }

  /**
   * Reloads all checked fillings in one query, indexes them by id and copies the five adherence
   * fields from each matching fact. If the reload returns two records with the same id, the later
   * one in the map wins.
   */
  private List<VehicleFillingInfo> populateFillingWithFillingTripInfo(
      StatefulKnowledgeSession ksession, List<FillingTripInfo> checkedFillingTripList) {
    List<String> idList = new ArrayList<>();
    for (FillingTripInfo fti : checkedFillingTripList) {
      // Logs null when no value was set on the fact.
      log.info("Checked for Vehicle number {}  adherence is {}", fti.getVehicleNumber(),
          fti.getCheckedForAdherence());
      idList.add(fti.getId());
    }
    log.info("id list size is {}", idList.size());
    List<VehicleFillingInfo> fillings = vehicleFillingInfoService.getVehicleFillingInfos(idList);
    Map<String, VehicleFillingInfo> fillingsMap = new HashMap<>();
    for (VehicleFillingInfo f : fillings) {
      fillingsMap.put(f.getId(), f);
    }

    List<VehicleFillingInfo> checkedFillingsList = new ArrayList<>();
    for (FillingTripInfo fti : checkedFillingTripList) {

      VehicleFillingInfo checkedFillings = fillingsMap.get(fti.getId());

      checkedFillings.setCheckedForAdherence(fti.getCheckedForAdherence());
      checkedFillings.setCompliedLocationAdherence(fti.getCompliedLocationAdherence());
      checkedFillings.setCompliedQuantityAdherence(fti.getCompliedQuantityAdherence());
      checkedFillings
          .setComplianceNearestPitStopLocation(fti.getComplianceNearestPitStopLocation());
      checkedFillings.setComplianceFuelQuantity(fti.getComplianceFuelQuantity());
      checkedFillingsList.add(checkedFillings);
    }

    return checkedFillingsList;
  }

  /**
   * Command that activates the given rule-flow group on the session's agenda.
   */
  public class ActivateRuleFlowCommand implements GenericCommand<Object> {

    /**
     * Name of the group activated when the command runs.
     */
    private String ruleFlowGroupName;

    public ActivateRuleFlowCommand(String ruleFlowGroupName) {
      this.ruleFlowGroupName = ruleFlowGroupName;
    }

    /**
     * Casts the context to reach the session, and the agenda to InternalAgenda because that type
     * exposes activateRuleFlowGroup; nothing is produced, so the result is null.
     */
    @Override
    public Void execute(Context context) {
      StatefulKnowledgeSession ksession = ((KnowledgeCommandContext) context)
          .getStatefulKnowledgesession();
      ((InternalAgenda) ksession.getAgenda())
          .activateRuleFlowGroup(this.ruleFlowGroupName);
      return null;
    }

  }

}
