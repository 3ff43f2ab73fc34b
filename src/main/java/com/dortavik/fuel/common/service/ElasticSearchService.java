package com.dortavik.fuel.common.service;

import java.util.List;
import java.util.Map;

import org.elasticsearch.search.SearchHit;

public interface ElasticSearchService {

  /**
   * Each filter key maps to a list of values, and likeValue is an untyped Object.
   */
  List<SearchHit> search(Map<String, List<Object>> fieldValueMap, String likeField, Object likeValue,
      Integer size, String index);
}
