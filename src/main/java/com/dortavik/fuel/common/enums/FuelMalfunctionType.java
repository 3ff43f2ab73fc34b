/*
 * Separates the two malfunction kinds, PILFERAGE and SENSOR_MALFUNCTION.
 */
package com.dortavik.fuel.common.enums;

public enum FuelMalfunctionType {
  PILFERAGE, SENSOR_MALFUNCTION
}
