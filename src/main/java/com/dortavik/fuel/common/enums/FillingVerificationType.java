/*
 * Lists the five verification states a filling record can carry.
 */
package com.dortavik.fuel.common.enums;

public enum FillingVerificationType {
  NOT_VERIFIED,
  NO_INVOICE,
  BAD_DETECTION,
  VERIFIED,
  NO_DETECTION
}
