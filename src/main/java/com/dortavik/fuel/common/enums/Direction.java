/*
 * Pairs LEFT with -1 and RIGHT with 1, so getModifier gives a sign for offsets.
 */
package com.dortavik.fuel.common.enums;

public enum Direction {
  LEFT(-1),
  RIGHT(1);

  private int modifier;

  Direction(int modifier) {
    this.modifier = modifier;
  }

  public int getModifier() {
    return modifier;
  }
}
