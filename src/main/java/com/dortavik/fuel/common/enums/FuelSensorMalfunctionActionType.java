/*
 * Review states for a sensor malfunction: NOT_CHECKED, CHECKED or BAD_DETECTION.
 */
package com.dortavik.fuel.common.enums;

public enum FuelSensorMalfunctionActionType {
  NOT_CHECKED, CHECKED, BAD_DETECTION
}
