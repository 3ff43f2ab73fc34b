/*
 * Five kinds of pilferage, mostly stoppage variants plus MISSING_DATA.
 */
package com.dortavik.fuel.common.enums;

public enum PilferageType {
  STOPPAGE, SMALL_STOPPAGE, LONG_STOPPAGE, MISSING_DATA, LONG_STOPPAGE_INVALUES
}
