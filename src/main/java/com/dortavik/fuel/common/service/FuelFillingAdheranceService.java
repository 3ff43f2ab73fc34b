/*
 * Contract for checking stored fuel fillings within a time range against adherence rules.
 */
package com.dortavik.fuel.common.service;

import org.joda.time.DateTime;

public interface FuelFillingAdheranceService {
  Boolean validateRules(DateTime startDateTime, DateTime endDateTime);
}
