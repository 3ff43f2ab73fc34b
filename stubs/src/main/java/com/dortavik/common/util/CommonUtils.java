package com.dortavik.common.util;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/** Stand-in for the maker's shared library (not available here); see README. */
public final class CommonUtils {

  private CommonUtils() {
  }

  public static double round(double value) {
    return round(value, 2);
  }

  /** Half-up rounding to the given number of decimal places. */
  public static double round(double value, int places) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return value;
    }
    return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
  }

  /** Copies every non-null property of the delta onto the existing object. */
  public static <T> T deltaUpdate(T existing, T delta, Class<T> type) {
    BeanWrapper source = PropertyAccessorFactory.forBeanPropertyAccess(delta);
    BeanWrapper target = PropertyAccessorFactory.forBeanPropertyAccess(existing);
    for (PropertyDescriptor property : source.getPropertyDescriptors()) {
      String name = property.getName();
      if (source.isReadableProperty(name) && target.isWritableProperty(name)
          && null != source.getPropertyValue(name)) {
        target.setPropertyValue(name, source.getPropertyValue(name));
      }
    }
    return existing;
  }
}
