/*
 * Review states for a pilferage: NOT_CHECKED, IN_PROCESS or BAD_DETECTION.
 */
package com.dortavik.fuel.common.enums;

public enum PilferageActionType {
  NOT_CHECKED, IN_PROCESS, BAD_DETECTION
}
