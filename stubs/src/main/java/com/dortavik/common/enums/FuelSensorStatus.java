package com.dortavik.common.enums;

/** Stand-in for the maker's shared library (not available here); see README. */
public enum FuelSensorStatus {
  WORKING, NOT_INSTALLED, INSUFFICIENT_DATA_TO_CLASSIFY, NOT_CALIBRATED, NULL_DROPPING, ZERO_DROPPING, FLUCTUATING
}
