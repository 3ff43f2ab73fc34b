/*
 * Serves vehicle lookups from the vehicle_master search index and a maintenance check from a
 * remote HTTP endpoint. The lookups call ElasticSearchService.search on that index with a map from
 * a keyword field to accepted values, with a field plus query string and size, or with neither.
 * Each returned hit's JSON source becomes a Vehicle through the shared ObjectMapper in convert.
 * Hits that fail to parse become null: list methods drop them, and single-result methods return
 * the first hit's result or null. The maintenance check fills the configured URL template with the
 * vehicle number and reads a Boolean through RestTemplate.
 */
package com.dortavik.fuel.common.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.service.ElasticSearchService;
import com.dortavik.fuel.common.service.VehicleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.search.SearchHit;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class VehicleServiceImpl implements VehicleService {

  private static final Logger log = LoggerFactory
      .getLogger(VehicleServiceImpl.class);
  /**
   * Index name passed on every search call in this class.
   */
  private static final String VEHICLE_INDEX = "vehicle_master";
  /**
   * By Elasticsearch's default dynamic mapping, .keyword subfields hold unanalyzed values, so
   * terms under these names match whole values rather than analyzed tokens.
   */
  private static final String CURRENT_VEHICLE_NUMBER_FIELD_NAME = "vehicleNumber.keyword";
  private static final String CURRENT_VEHICLE_TYPE_FIELD_NAME = "vehicleType.keyword";
  @Autowired
  RestTemplate restTemplate;
  /**
   * Used as a String.format template whose single argument is the vehicle number.
   */
  @Value("${vehicle.servicing.url}")
  private String vehicleServicingApiUrl;
  @Autowired
  private ObjectMapper objectMapper;
  @Autowired
  private ElasticSearchService elasticSearchService;

  @Override
  public List<String> getVehiclesLike(String qstr, int count) {
    List<String> vehicleNumbers = new ArrayList<>();
    List<Vehicle> vehicleList;
    // A null or empty qstr falls back to the full listing and ignores count; for example, qstr ""
    // with count 5 returns every vehicle getAllActiveVehicles yields, not five.
    if (null != qstr && !qstr.isEmpty()) {
      vehicleList = getVehiclesWithVehicleNumberLike(qstr, count);
    } else {
      vehicleList = getAllActiveVehicles();
    }
    vehicleList.forEach(i -> vehicleNumbers.add(i.getVehicleNumber()));
    return vehicleNumbers;
  }

  @Override
  public List<Vehicle> getAllActiveVehicles() {
    // No term map, field, query or size is given, so the result is whatever search returns for
    // all-null criteria on the index.
    List<SearchHit> searchHits = elasticSearchService.search(null, null, null, null, VEHICLE_INDEX);
    List<Vehicle> vehicles = new ArrayList<>();
    for (SearchHit hit : searchHits) {
      Vehicle v = convert(hit);
      if (null != v) {
        vehicles.add(v);
      }
    }
    return vehicles;
  }

  @Override
  public List<String> getAllVehicles() {
    List<String> vehicleNumbers = new ArrayList<>();
    List<Vehicle> vehicleList = getAllActiveVehicles();
    vehicleList.forEach(i -> vehicleNumbers.add(i.getVehicleNumber()));
    return vehicleNumbers;
  }

  @Override
  public Vehicle getVehicleDetail(String vehicleNumber) {
    Map<String, List<Object>> fieldSearchMap = new HashMap<>();
    // Arrays.asList infers List<Object> here to fit the map's value type, giving a single exact
    // match on the number.
    fieldSearchMap.put(CURRENT_VEHICLE_NUMBER_FIELD_NAME, Arrays.asList(vehicleNumber));
    List<SearchHit> searchHits = elasticSearchService
        .search(fieldSearchMap, null, null, null, VEHICLE_INDEX);
    if (!CollectionUtils.isEmpty(searchHits)) {
      // Only the first hit is used, so any other documents with the same number are ignored; a
      // first hit that fails to parse returns null, just as no hit does.
      return convert(searchHits.get(0));
    }
    return null;
  }

  @Override
  public List<Vehicle> findByVehicleNumberInAndIsActiveIsTrue(Collection<String> vehicleNumber) {
    Map<String, List<Object>> fieldSearchMap = new HashMap<>();
    // Copying into a new ArrayList yields the List<Object> the map needs; the query filters only
    // on vehicle number, with no other condition passed.
    fieldSearchMap.put(CURRENT_VEHICLE_NUMBER_FIELD_NAME, new ArrayList<>(vehicleNumber));
    List<SearchHit> searchHits = elasticSearchService
        .search(fieldSearchMap, null, null, null, VEHICLE_INDEX);
    List<Vehicle> vehicles = new ArrayList<>();
    for (SearchHit hit : searchHits) {
      Vehicle v = convert(hit);
      if (null != v) {
        vehicles.add(v);
      }
    }
    return vehicles;
  }

  @Override
  public String getVehicleNumberByVehicleType(String vehicleType) {
    Map<String, List<Object>> fieldSearchMap = new HashMap<>();
    // Calling toString on a null type throws NullPointerException before any search; otherwise
    // only the first hit's number is returned.
    fieldSearchMap.put(CURRENT_VEHICLE_TYPE_FIELD_NAME, Arrays.asList(vehicleType.toString()));
    List<SearchHit> searchHits = elasticSearchService
        .search(fieldSearchMap, null, null, null, VEHICLE_INDEX);
    if (!CollectionUtils.isEmpty(searchHits)) {
      Vehicle vehicle = convert(searchHits.get(0));
      return null == vehicle ? null : vehicle.getVehicleNumber();
    }
    return null;
  }

  @Override
  public List<String> getVehicleNumberByVehicleTypes(List<String> vehicleTypeList) {
    Map<String, List<Object>> fieldSearchMap = new HashMap<>();
    List<String> vehicleTypeInString =
        vehicleTypeList.stream().map(vt -> vt.toString()).collect(Collectors.toList());
    fieldSearchMap.put(CURRENT_VEHICLE_TYPE_FIELD_NAME, new ArrayList<>(vehicleTypeInString));
    List<SearchHit> searchHits = elasticSearchService
        .search(fieldSearchMap, null, null, null, VEHICLE_INDEX);
    List<String> vehicles = new ArrayList<>();
    // Only vehicle numbers are kept, and unparseable hits are dropped, so the result can be
    // shorter than the hit list.
    for (SearchHit hit : searchHits) {
      Vehicle v = convert(hit);
      if (null != v) {
        vehicles.add(v.getVehicleNumber());
      }
    }
    return vehicles;
  }

  @Override
  public List<Vehicle> getVehiclesWithVehicleNumberLike(String qstr, Integer size) {
    // Instead of a term map, the keyword field name, qstr and size go to search, which decides how
    // they combine.
    List<SearchHit> searchHits = elasticSearchService
        .search(null, CURRENT_VEHICLE_NUMBER_FIELD_NAME, qstr, size, VEHICLE_INDEX);
    List<Vehicle> vehicles = new ArrayList<>();
    for (SearchHit hit : searchHits) {
      Vehicle v = convert(hit);
      if (null != v) {
        vehicles.add(v);
      }
    }
    return vehicles;
  }

  @Override
  public List<Vehicle> saveVehicleDetail(List<Vehicle> updatedVehicles) {
    return null;
  }

  @Override
  public List<VehicleData> getHistoryData(String vehicleNumber) {
    return null;
  }

  @Override
  public List<VehicleData> getHistoryData(String vehicleNumber, DateTime startTime,
      DateTime endTime) {
    return null;
  }

  @Override
  public VehicleData getComputedVehicleData(VehicleData previousVehicleData,
      VehicleAuditData currentVehicleAuditData) {
    return null;
  }

  /**
   * Turns the hit's stored JSON source into a Vehicle; any exception is logged together with the
   * hit and returns null, which every list caller filters out.
   */
  private Vehicle convert(SearchHit searchHit) {
    String source = searchHit.getSourceAsString();
    try {
      return objectMapper.readValue(source, Vehicle.class);
    } catch (Exception e) {
      log.error("error while converting vehicle master dto to vehicle object {}", searchHit, e);
      return null;
    }
  }

  @Override
  public Boolean isVehicleBlockedForMaintainance(String vehicleNumber) {
    // Any exception from formatting or the HTTP call ends in null, so callers get true, false or
    // null for unknown; unboxing that null into a boolean throws NullPointerException.
    try {
      String replaceUrl = String.format(vehicleServicingApiUrl, vehicleNumber);
      return restTemplate.getForObject(replaceUrl, Boolean.class);
    } catch (Exception e) {
      log.info("[VEHICLE SERVICE] error while getting maintainance data vehicle number {}",
          vehicleNumber);
      e.printStackTrace();
      return null;
    }
  }
}
