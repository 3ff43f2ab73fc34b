package com.dortavik.fuel.common.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.sniff.SniffOnFailureListener;
import org.elasticsearch.client.sniff.Sniffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Builds the Elasticsearch REST client and sniffers from a comma-separated host list that shares
 * one configured port.
 */
@Configuration
public class ElasticSearchConfig {

  @Value("${elasticsearch.hostname}")
  public String ELASTIC_SEARCH_HOSTNAME;

  @Value("${elasticsearch.port}")
  public int ELASTIC_SEARCH_PORT;

  @Autowired
  Environment environment;

  @Bean
  public RestHighLevelClient elasticsearchClient() {
    RestHighLevelClient client =
        new RestHighLevelClient(restClient());
    return client;
  }

  /**
   * With three or more hosts only the first three are used; with fewer, only the first. Each call
   * returns a new builder, so every bean here gets its own client.
   */
  private RestClientBuilder restClient() {
    List<HttpHost> httpHosts = new ArrayList<>();
    List<String> elasticUrls = Arrays.asList(ELASTIC_SEARCH_HOSTNAME.split(","));
    elasticUrls.forEach(url -> {
      httpHosts.add(new HttpHost(url, 9200, "http"));
    });

    if (elasticUrls.size() > 2) {
      return RestClient.builder(
          new HttpHost(elasticUrls.get(0), ELASTIC_SEARCH_PORT, "http"),
          new HttpHost(elasticUrls.get(1), ELASTIC_SEARCH_PORT, "http"),
          new HttpHost(elasticUrls.get(2), ELASTIC_SEARCH_PORT, "http"));
    }
    return  RestClient.builder(
          new HttpHost(elasticUrls.get(0), ELASTIC_SEARCH_PORT, "http"));

  }

  @Bean
  public Sniffer sniffer() {
    // The node list is refreshed every 60 seconds.
    return Sniffer.builder(restClient().build())
            .setSniffIntervalMillis(60000).build();

  }

  @Bean
  public SniffOnFailureListener sniffOnFailureListener() {
    // The listener is created first because the client needs it and it needs the sniffer. After a
    // node failure, sniffing runs 30 seconds later.
    SniffOnFailureListener sniffOnFailureListener = new SniffOnFailureListener();
    Sniffer sniffer = Sniffer.builder(restClient().setFailureListener(sniffOnFailureListener).build())
            .setSniffAfterFailureDelayMillis(30000).build();
    sniffOnFailureListener.setSniffer(sniffer);
    return sniffOnFailureListener;
  }

}
