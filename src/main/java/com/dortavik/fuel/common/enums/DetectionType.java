/*
 * Names the four detection triggers: REAL_TIME, CRON, ADHOC and FROM_UI.
 */
package com.dortavik.fuel.common.enums;

public enum DetectionType {
  REAL_TIME, CRON, ADHOC, FROM_UI
}
