/*
 * Feedback labels for a pilferage: three POSITIVE levels and five NEGATIVE patterns.
 */
package com.dortavik.fuel.common.enums;

public enum PilferageCategoryFeedback {
  POSITIVE_HIGH,
  POSITIVE_MEDIUM,
  POSITIVE_LOW,
  NEGATIVE_FLUCTUATIONS,
  NEGATIVE_U_SHAPED,
  NEGATIVE_ELEVATED_BEFORE,
  NEGATIVE_ELEVATED_AFTER,
  NEGATIVE_MISSING_DATA
}
