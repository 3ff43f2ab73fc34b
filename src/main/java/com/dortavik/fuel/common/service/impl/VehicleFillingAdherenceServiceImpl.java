/*
 * Runs one Drools adherence pass over vehicle filling records in a date window. It loads
 * rules/adherence.drl, opens a stateful session, and inserts each stored adherence rule. It then
 * inserts each filling info that has a surrounding vehicle planning, after filling in its previous
 * and current route names. The session is fired once and disposed, so all facts must be inserted
 * before firing. Infos whose checkedForAdherence flag is then true are saved back in a single
 * call.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.service.RulesService;
import com.dortavik.common.service.VehiclePlanningService;
import com.dortavik.common.service.VehicleService;
import com.dortavik.fuel.common.model.VehicleFillingAdherenceRule;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.model.pojo.VehicleFillingInfoFilterParam;
import com.dortavik.fuel.common.repository.mongo.VehicleFillingAdheranceRuleMongoRepository;
import com.dortavik.fuel.common.service.VehicleFillingAdherenceService;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;

import java.util.LinkedList;
import java.util.List;

import org.drools.KnowledgeBase;
import org.drools.runtime.StatefulKnowledgeSession;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class VehicleFillingAdherenceServiceImpl implements VehicleFillingAdherenceService {

    /**
     * Also passed into the rule session as the global "log".
     */
    private static final Logger log = LoggerFactory.getLogger(VehicleFillingAdherenceServiceImpl.class);

    @Autowired
    private RulesService rulesService;

    @Autowired
    private VehicleFillingAdheranceRuleMongoRepository vehicleFillingAdheranceRuleMongoRepository;

    @Autowired
    private VehiclePlanningService vehiclePlanningService;

    @Autowired
    private VehicleFillingInfoService vehicleFillingInfoService;

    @Autowired
    private VehicleService vehicleService;

    @Override
    public void validateRules(DateTime startDateTime, DateTime endDateTime) {
        // The knowledge base is requested from RulesService on each call to validateRules.
        final KnowledgeBase knowledgeBase = rulesService.readKnowledgeBase("rules/adherence.drl");
        final StatefulKnowledgeSession knowledgeSession = knowledgeBase.newStatefulKnowledgeSession();
        // Set before any fact is inserted or fired, so rule consequences that refer to the global
        // "log" find it bound.
        knowledgeSession.setGlobal("log", log);

        // Insert rules to session
        List<VehicleFillingAdherenceRule> rules = vehicleFillingAdheranceRuleMongoRepository.findAll();
        // Rule documents go in as facts beside the infos, so the DRL can match an info against
        // them during one fireAllRules.
        for(VehicleFillingAdherenceRule rule:rules) {
            knowledgeSession.insert(rule);
        }

        //Insert infos to session
        List<VehicleFillingInfo> vehicleFillingInfoList = vehicleFillingInfoService.getVehicleFillingInfos(VehicleFillingInfoFilterParam.builder().startDate(startDateTime.getMillis()).endDate(endDateTime.getMillis()).checkedForAdherence(false).build());
        List<VehicleFillingInfo> resultVehicleFillingInfoList = new LinkedList<>();
        for(VehicleFillingInfo vehicleFillingInfo:vehicleFillingInfoList) {

            // Insert current and previous route if present
            List<VehiclePlanning> surroundingVehiclePlannings = vehiclePlanningService.getSurroundingVehiclePlannings(vehicleFillingInfo.getVehicleNumber(), vehicleFillingInfo.getStartDateTime(), vehicleFillingInfo.getEndDateTime());
            // An info with no surrounding planning is never inserted, so no rule can act on it in
            // this pass.
            if (!CollectionUtils.isEmpty(surroundingVehiclePlannings)) {
                // Index 0 supplies the previous route and the last index the current one. A single
                // planning is the current one, with no previous route.
                vehicleFillingInfo.setPreviousRoute(1 < surroundingVehiclePlannings.size() ? surroundingVehiclePlannings.get(0).getVehicleRoute().getRouteName() : null);
                vehicleFillingInfo.setCurrentRoute(surroundingVehiclePlannings.get(surroundingVehiclePlannings.size() - 1).getVehicleRoute().getRouteName());
                knowledgeSession.insert(vehicleFillingInfo);
            }
        }

        // Runs every activated rule over all the inserted facts. dispose then releases the
        // session, and no further inserts or firing are possible on it.
        knowledgeSession.fireAllRules();
        knowledgeSession.dispose();

        // Scans the whole fetched list, including infos that were never inserted. The flag is
        // unboxed for the comparison.
        for(VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList)
            if(true == vehicleFillingInfo.getCheckedForAdherence())
                resultVehicleFillingInfoList.add(vehicleFillingInfo);
        // One save for every collected info. The list may be empty when no info was flagged.
        vehicleFillingInfoService.save(resultVehicleFillingInfoList);
    }
}
