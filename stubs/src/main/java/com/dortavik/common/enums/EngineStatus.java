package com.dortavik.common.enums;

/** Stand-in for the maker's shared library (not available here); see README. */
public enum EngineStatus {
  PVT, IGNON, IGNOFF
}
