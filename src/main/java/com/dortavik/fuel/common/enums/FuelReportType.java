/*
 * Distinguishes DAILY reports from ADHOC ones, the only two kinds here.
 */
package com.dortavik.fuel.common.enums;

public enum FuelReportType {
  DAILY, ADHOC
}
