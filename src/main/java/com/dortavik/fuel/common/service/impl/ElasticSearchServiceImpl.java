/*
 * Runs filtered searches on Elasticsearch. Each map entry becomes a required terms clause, and an
 * optional field/value pair adds a required match clause. Searches on the vehicle and vehicle type
 * indexes are pinned to their current document version. The query runs through the injected
 * RestHighLevelClient, and the raw hits come back as a list, or an empty list if the search fails.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.fuel.common.constants.Constants;
import com.dortavik.fuel.common.service.ElasticSearchService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ElasticSearchServiceImpl implements ElasticSearchService {
    private static final Logger log = LoggerFactory.getLogger(ElasticSearchServiceImpl.class);
    @Autowired
    private RestHighLevelClient elasticsearchClient;

    @Override
    public List<SearchHit> search(Map<String, List<Object>> fieldValueMap, String likeField, Object likeValue,
            Integer size, String index) {
        // A null map is replaced so that putVersion always has a map to write into.
        if (null == fieldValueMap) {
            fieldValueMap = new HashMap<>();
        }
        // This writes into the caller's map, so the caller still sees the version key after the
        // call returns.
        putVersion(index, fieldValueMap);
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();

        for (Map.Entry<String, List<Object>> entry : fieldValueMap.entrySet()) {
            Collection<Object> objects = entry.getValue();
            // Entries are ANDed and each one matches any of its listed values. For example,
            // {status: [A, B], city: [X]} means (status is A or B) and city is X.
            boolQuery.must(QueryBuilders.termsQuery(entry.getKey(), objects));
        }
        // The match clause is added only when both the field and the value are given. Otherwise
        // only the term filters apply.
        if (null != likeField && null != likeValue) {
            boolQuery.must(QueryBuilders.matchQuery(likeField, likeValue));
        }
        // No sort field is passed, so hits come back in the engine's default order.
        SearchResponse response = getSearchResponse(index, boolQuery, size, null);
        if (null != response) {
            return Arrays.asList(response.getHits().getHits());
        }
        // Because a failed search returns a null response, callers get the same empty list for an
        // error as for a search with no hits.
        return Collections.emptyList();
    }

    /**
     * The version entry replaces any caller-supplied value for the version field. Indexes other
     * than these two are left unfiltered by version.
     */
    private void putVersion(String index, Map<String, List<Object>> fieldValueMap) {
        if (Constants.VEHICLE_INDEX.equals(index)) {
            fieldValueMap.put(Constants.VERSION_FIELD, Collections.singletonList(Constants.VEHICLE_CURRENT_VERSION));
        }
        if (Constants.VEHICLE_TYPE_INDEX.equals(index)) {
            fieldValueMap.put(Constants.VERSION_FIELD, Collections.singletonList(Constants.VEHICLE_TYPE_CURRENT_VERSION));
        }
    }

    private SearchResponse getSearchResponse(String index, QueryBuilder queryBuilder, Integer size,
            String sortByField) {
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        // Without a size, up to 8000 hits are requested.
        if (null != size) {
            searchSourceBuilder.size(size);
        } else {
            size = 8000;
            searchSourceBuilder.size(size);
        }
        if (sortByField != null) {
            searchSourceBuilder.sort(sortByField, SortOrder.DESC);
        }
        // A SearchRequest built without an index is not restricted to any index.
        SearchRequest searchRequest =
                null != index ? new SearchRequest(index) : new SearchRequest();
        searchRequest.source(searchSourceBuilder);
        try {
            return elasticsearchClient.search(searchRequest);
        } catch (IOException e) {
            log.error("Exception occurred while getting search response", e);
        }
        return null;
    }

}
