package com.dortavik.common.enums;

/** Stand-in for the maker's shared library (not available here); see README. */
public enum VehicleType {
  TYPE_22, TYPE_32, TYPE_22_REEFER, TYPE_32_REEFER, TYPE_24, TYPE_24_REEFER, TYPE_32_SINGLE_AXLE, TYPE_40
}
