/*
 * Looks up vehicle master records in the Elasticsearch vehicle index through ElasticSearchService
 * and turns each hit's JSON source into a Vehicle with Jackson. The lookup methods differ only in
 * the arguments they give the shared search call. The full listing passes none. The number and
 * type lookups pass a value map on a keyword field. The partial-number lookup passes a field, a
 * query string and a size. Every hit goes through convert, and a hit that fails to parse is logged
 * and left out of a list, or becomes a null single result. History and computed-data calls go
 * straight to the common VehicleService.
 */
package com.dortavik.fuel.common.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.service.VehicleService;
import com.dortavik.fuel.common.constants.Constants;
import com.dortavik.fuel.common.model.pojo.Vehicle;
import com.dortavik.fuel.common.service.ElasticSearchService;
import com.dortavik.fuel.common.service.DortavikVehicleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.search.SearchHit;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class DortavikVehicleServiceImpl implements DortavikVehicleService {
    private static final Logger log = LoggerFactory.getLogger(DortavikVehicleServiceImpl.class);
    /**
     * The .keyword suffix points at the keyword sub-field that Elasticsearch dynamic mapping adds
     * for text fields, which stores the value unanalyzed.
     */
    private static final String CURRENT_VEHICLE_NUMBER_FIELD_NAME = "vehicleNumber.keyword";
    private static final String CURRENT_VEHICLE_TYPE_FIELD_NAME = "vehicleType.keyword";

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private ElasticSearchService elasticSearchService;

    @Autowired
    private VehicleService vehicleService;

    /**
     * A null or empty qstr falls back to the full vehicle listing, and count is then ignored;
     * otherwise count is passed on as the search size. Only vehicle numbers are returned, in hit
     * order. For example, qstr "" with count 5 returns every listed vehicle's number, not five of
     * them.
     */
    @Override
    public List<String> getVehiclesLike(String qstr, int count) {
        List<String> vehicleNumbers = new ArrayList<>();
        List<Vehicle> vehicleList;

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
        // All four filter arguments are null, so the result is whatever the search service returns
        // for the bare vehicle index, minus hits that fail to convert.
        List<SearchHit> searchHits = elasticSearchService.search(null, null, null, null, Constants.VEHICLE_INDEX);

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

    /**
     * Wraps the one number in a single-value map on the keyword field and converts only the first
     * hit. Returns null both when nothing matches and when that first hit cannot be parsed.
     */
    @Override
    public Vehicle getVehicleDetail(String vehicleNumber) {
        Map<String, List<Object>> fieldSearchMap = new HashMap<>();
        fieldSearchMap.put(CURRENT_VEHICLE_NUMBER_FIELD_NAME, Arrays.<Object>asList(vehicleNumber));
        List<SearchHit> searchHits = elasticSearchService.search(fieldSearchMap, null, null, null, Constants.VEHICLE_INDEX);
        if (!CollectionUtils.isEmpty(searchHits)) {
            return convert(searchHits.get(0));
        }
        return null;
    }

    /**
     * Only the vehicle-number field goes into the search map, with every given number as a value.
     * The result holds one Vehicle per convertible hit, so a number with no hit simply adds
     * nothing.
     */
    @Override
    public List<Vehicle> findByVehicleNumberInAndIsActiveIsTrue(Collection<String> vehicleNumber) {
        Map<String, List<Object>> fieldSearchMap = new HashMap<>();
        fieldSearchMap.put(CURRENT_VEHICLE_NUMBER_FIELD_NAME, new ArrayList<Object>(vehicleNumber));
        List<SearchHit> searchHits = elasticSearchService.search(fieldSearchMap, null, null, null, Constants.VEHICLE_INDEX);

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
        fieldSearchMap.put(CURRENT_VEHICLE_TYPE_FIELD_NAME, Collections.singletonList(vehicleType));
        // Only the first matching vehicle's number is returned, and null when there is no hit or it
        // fails to convert.
        List<SearchHit> searchHits = elasticSearchService.search(fieldSearchMap, null, null, null, Constants.VEHICLE_INDEX);
        if (!CollectionUtils.isEmpty(searchHits)) {
            Vehicle vehicle = convert(searchHits.get(0));
            return null == vehicle ? null : vehicle.getVehicleNumber();
        }
        return null;
    }

    /**
     * Puts the given types into the map as values of the type keyword field and returns the number
     * of every convertible hit. Several vehicles of one type each add their number.
     */
    @Override
    public List<String> getVehicleNumberByVehicleTypes(List<String> vehicleTypeList) {
        Map<String, List<Object>> fieldSearchMap = new HashMap<>();
        List<String> vehicleTypeInString =
          vehicleTypeList.stream().map(vt -> vt.toString()).collect(Collectors.toList());
        fieldSearchMap.put(CURRENT_VEHICLE_TYPE_FIELD_NAME, new ArrayList<Object>(vehicleTypeInString));
        List<SearchHit> searchHits = elasticSearchService.search(fieldSearchMap, null, null, null, Constants.VEHICLE_INDEX);

        List<String> vehicles = new ArrayList<>();
        for (SearchHit hit : searchHits) {
            Vehicle v = convert(hit);
            if (null != v) {
                vehicles.add(v.getVehicleNumber());
            }
        }
        return vehicles;
    }

    /**
     * Unlike the map-based lookups, this passes the field name, query string and size as separate
     * search arguments, with no field map.
     */
    @Override
    public List<Vehicle> getVehiclesWithVehicleNumberLike(String qstr, Integer size) {
        List<SearchHit> searchHits =
          elasticSearchService
            .search(null, CURRENT_VEHICLE_NUMBER_FIELD_NAME, qstr, size, Constants.VEHICLE_INDEX);

        List<Vehicle> vehicles = new ArrayList<>();
        for (SearchHit hit : searchHits) {
            Vehicle v = convert(hit);
            if (null != v) {
                vehicles.add(v);
            }
        }

        return vehicles;
    }

    /**
     * The three history and computed-data methods add nothing of their own and return
     * VehicleService's result unchanged.
     */
    @Override
    public List<VehicleData> getHistoryData(String vehicleNumber){
        return vehicleService.getHistoryData(vehicleNumber);
    }

  @Override
  public List<VehicleData> getHistoryData(
    String vehicleNumber, DateTime startTime, DateTime endTime) {
    return vehicleService.getHistoryData(vehicleNumber, startTime, endTime);
  }

  @Override
  public VehicleData getComputedVehicleData(VehicleData previousVehicleData, VehicleAuditData currentVehicleAuditData){
        return vehicleService.getComputedVehicleData(previousVehicleData, currentVehicleAuditData);
    }

    /**
     * Any failure, such as malformed JSON or a source that does not map onto Vehicle, is logged
     * with the hit and turned into null. Every caller either skips that null or passes it on.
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

}
