/*
 * Holds shared constants: vehicle type codes, a field name and suffix used with Elasticsearch, and
 * index names, each paired with an int version.
 */
package com.dortavik.fuel.common.constants;

public final class Constants {
  /**
   * Each type code is a string equal to its own constant name; App sets TYPE_24 on a Vehicle.
   */
  public final static String TYPE_22 = "TYPE_22";
  public final static String TYPE_32 = "TYPE_32";
  public final static String TYPE_22_REEFER = "TYPE_22_REEFER";
  public final static String TYPE_32_REEFER = "TYPE_32_REEFER";
  public final static String TYPE_24 = "TYPE_24";
  public final static String TYPE_24_REEFER = "TYPE_24_REEFER";
  public static final String TYPE_32_SINGLE_AXLE = "TYPE_32_SINGLE_AXLE";
  public static final String TYPE_40 = "TYPE_40";

  public final static String VERSION_FIELD = "version";
  public final static String elasticKeywordAppender = "keyword";

  //indexes
  public static final String VEHICLE_INDEX = "vehicle_master_new";
  public static final int VEHICLE_CURRENT_VERSION= 1;
  public static final String VEHICLE_TYPE_INDEX = "vehicle_type_master";
  public static final int VEHICLE_TYPE_CURRENT_VERSION = 1;
  public static final String AUTHORIZATION = "Authorization";
}
