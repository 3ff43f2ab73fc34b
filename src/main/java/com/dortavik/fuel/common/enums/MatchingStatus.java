/*
 * Match outcome held by FillingApproval and FillingInvoice in their matchingStatus fields.
 */
package com.dortavik.fuel.common.enums;

public enum MatchingStatus {
  NOT_CHECKED, MATCH, NO_MATCH, VIOLATION,DUPLICATE
}
