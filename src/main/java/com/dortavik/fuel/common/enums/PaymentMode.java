/*
 * Five payment channels; FuelPump keeps paymentMode as a String, not this type.
 */
package com.dortavik.fuel.common.enums;

public enum PaymentMode {
  NEFT_RTGS, RELAINCE_CARD, CASH, BPCL, IOCL
}
