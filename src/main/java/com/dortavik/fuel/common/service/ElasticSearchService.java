package com.dortavik.fuel.common.service;

import java.util.List;
import java.util.Map;

import org.elasticsearch.search.SearchHit;

public interface ElasticSearchService {

  /**
   * Each filter key maps to a list of values, and rangeStart is an untyped Object.
   */
  List<SearchHit> search(Map<String, List<Object>> filters, String index, Object rangeStart,
      Integer last, String field);
}
