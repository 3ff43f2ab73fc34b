package com.dortavik.fuel.common.service;

import org.joda.time.DateTime;

/**
 * Service to validate fueling information for adherence
 */
public interface VehicleFillingAdherenceService {

    /**
     * This api will get all filling information between 2 dates, and check them for adherence from a list of rules
     * @param startDateTime
     * @param endDateTime
     */
    void validateRules(DateTime startDateTime, DateTime endDateTime);
}
