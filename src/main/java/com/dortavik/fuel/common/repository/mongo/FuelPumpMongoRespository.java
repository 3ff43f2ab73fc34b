/*
 * Spring Data repository for FuelPump documents that combines name-derived finders with one
 * explicit MongoDB geospatial query on the location field.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.FuelPump;

import java.util.List;

import org.springframework.data.geo.Circle;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.data.mongodb.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface FuelPumpMongoRespository extends CrudRepository<FuelPump, String> {
  /**
   * Matches pumps whose location lies inside the given circle.
   */
  FuelPump findByLocationWithin(Circle area);

  /**
   * Equality match on the nearestPitStop field, so the argument must equal the stored pit-stop
   * value exactly.
   */
  List<FuelPump> findByNearestPitStop(String pitStopLocation);

  List<FuelPump> findByCityCode(String cityCode);


  // Nearest pump to the given point, within the given maximum distance.
  @Query("{ location : {  $nearSphere : {  $geometry : ?0,  $maxDistance : ?1 }  }  }")
  FuelPump findByLocation(GeoJsonPoint geoJsonPoint, Integer maxDistance);

  /**
   * Redeclared to return a List rather than an Iterable.
   */
  List<FuelPump> findAll();


}
