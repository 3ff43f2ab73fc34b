package com.dortavik.common.service;

import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the maker's geocoding service, which cannot be had here (see README): the
 * place of a point is given as its coordinates.
 */
@Service
public class GeoService {

  public String reverseGeoCode(double latitude, double longitude) {
    return String.format("%.5f, %.5f", latitude, longitude);
  }
}
