/*
 * Classifies a pump as ADHOC or REGULAR; FuelPump stores it in fuelPumpType.
 */
package com.dortavik.fuel.common.enums;

public enum FuelPumpType {
  ADHOC, REGULAR
}
