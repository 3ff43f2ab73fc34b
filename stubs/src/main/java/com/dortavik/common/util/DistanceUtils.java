package com.dortavik.common.util;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;

import java.util.List;

/**
 * Stand-in for the maker's shared library (not available here); see README. Great-circle
 * distances in kilometres; a point without coordinates is 0 km from anything.
 */
public final class DistanceUtils {

  private static final double EARTH_RADIUS_KM = 6371.0;

  private DistanceUtils() {
  }

  public static double distance(VehicleAuditData from, VehicleAuditData to) {
    return distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
  }

  public static double distance(VehicleData from, VehicleAuditData to) {
    return null == from.getPosition() ? 0.0
        : distance(from.getPosition()[1], from.getPosition()[0], to.getLatitude(), to.getLongitude());
  }

  public static double distance(VehicleData from, VehicleData to) {
    return null == from.getPosition() || null == to.getPosition() ? 0.0
        : distance(from.getPosition()[1], from.getPosition()[0], to.getPosition()[1],
            to.getPosition()[0]);
  }

  /** The distance along consecutive points. */
  public static double cummulativeDistance(List<VehicleAuditData> vehicleAuditDataList) {
    double total = 0.0;
    for (int i = 1; i < vehicleAuditDataList.size(); i++) {
      total += distance(vehicleAuditDataList.get(i - 1), vehicleAuditDataList.get(i));
    }
    return total;
  }

  private static double distance(Double lat1, Double lon1, Double lat2, Double lon2) {
    if (null == lat1 || null == lon1 || null == lat2 || null == lon2) {
      return 0.0;
    }
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
            * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
  }
}
