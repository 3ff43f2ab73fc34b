/*
 * Five vehicle states, from RUNNING and STOPPED to waiting at a hub or CWH.
 */
package com.dortavik.fuel.common.enums;

public enum VehicleStatus {
  RUNNING, STOPPED, UNSCHEDULED_STOPPAGE, WAITING_AT_HUB, WAITING_AT_CWH
}
