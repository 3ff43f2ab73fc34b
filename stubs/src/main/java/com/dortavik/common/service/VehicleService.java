package com.dortavik.common.service;

import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.util.DistanceUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the maker's shared library (not available here); see README. Reads the vehicle
 * master from Elasticsearch and builds a vehicle's history from its telemetry.
 */
@Service
public class VehicleService {

  @Autowired private RestHighLevelClient elasticsearchClient;

  @Autowired private ObjectMapper objectMapper;

  @Autowired private VehicleAuditDataService vehicleAuditDataService;

  /** The vehicle's current master record, or null when the index has none. */
  public Vehicle getVehicleDetail(String vehicleNumber) {
    SearchRequest searchRequest = new SearchRequest("vehicle_master_new");
    searchRequest.source(new SearchSourceBuilder().size(1).query(QueryBuilders.boolQuery()
        .must(QueryBuilders.termQuery("vehicleNumber.keyword", vehicleNumber))
        .must(QueryBuilders.termQuery("version", 1))));
    try {
      SearchHit[] hits =
          elasticsearchClient.search(searchRequest, new Header[0]).getHits().getHits();
      return 0 == hits.length ? null
          : objectMapper.readValue(hits[0].getSourceAsString(), Vehicle.class);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The point as vehicle data, with the seconds and distance since the previous one; null for a
   * bad or redundant point: the previous point's timestamp again, or a jump of at least 2 km at
   * more than 2 km a minute.
   */
  public VehicleData getComputedVehicleData(
      VehicleData previousVehicleData, VehicleAuditData vehicleAuditData) {
    VehicleData vehicleData = new VehicleData(vehicleAuditData);
    if (null != previousVehicleData) {
      int deltaSeconds =
          Seconds.secondsBetween(previousVehicleData.getTimestamp(), vehicleAuditData.getDate())
              .getSeconds();
      double deltaDistance = DistanceUtils.distance(previousVehicleData, vehicleAuditData);
      if (0 == deltaSeconds || (2 <= deltaDistance && deltaDistance > 2d * deltaSeconds / 60)) {
        return null;
      }
      vehicleData.setDeltaSeconds(deltaSeconds);
      vehicleData.setDeltaDistance(deltaDistance);
    }
    return vehicleData;
  }

  /** The vehicle's history over the last 24 hours. */
  public List<VehicleData> getHistoryData(String vehicleNumber) {
    DateTime now = DateTime.now();
    return getHistoryData(vehicleNumber, now.minusHours(24), now);
  }

  public List<VehicleData> getHistoryData(
      String vehicleNumber, DateTime startDateTime, DateTime endDateTime) {
    List<VehicleData> history = new ArrayList<>();
    VehicleData previous = null;
    for (VehicleAuditData vehicleAuditData :
        vehicleAuditDataService.sanitizeVehicleAuditDataSequence(
            vehicleAuditDataService.getVehicleAuditDataByVehicleNumberAndDateBetween(
                vehicleNumber, startDateTime, endDateTime))) {
      VehicleData vehicleData = getComputedVehicleData(previous, vehicleAuditData);
      if (null != vehicleData) {
        previous = vehicleData;
        history.add(vehicleData);
      }
    }
    return history;
  }
}
