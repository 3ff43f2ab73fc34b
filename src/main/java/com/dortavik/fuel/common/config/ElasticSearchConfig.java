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
    return new RestHighLevelClient(restClient().setFailureListener(sniffOnFailureListener()));
  }

  /**
   * With three or more hosts only the first three are used; with fewer, all of them.
   */
  private RestClientBuilder restClient() {
    List<HttpHost> httpHosts = new ArrayList<>();
    List<String> elasticUrls = Arrays.asList(ELASTIC_SEARCH_HOSTNAME.split(","));
    elasticUrls.forEach(url -> {
      httpHosts.add(new HttpHost(url, ELASTIC_SEARCH_PORT, "http"));
    });

    return RestClient.builder(
        httpHosts.subList(0, Math.min(3, httpHosts.size())).toArray(new HttpHost[0]));
  }

  @Bean
  public Sniffer sniffer() {
    // Sniffs the nodes of the client bean itself: every 60 seconds, and 30 seconds after a node
    // failure that the listener reports. As beans, the sniffer and the client are closed with
    // the context.
    Sniffer sniffer = Sniffer.builder(elasticsearchClient().getLowLevelClient())
            .setSniffIntervalMillis(60000).setSniffAfterFailureDelayMillis(30000).build();
    sniffOnFailureListener().setSniffer(sniffer);
    return sniffer;

  }

  @Bean
  public SniffOnFailureListener sniffOnFailureListener() {
    // The client needs the listener, and the listener needs the sniffer, which sniffer() sets on
    // it once built.
    return new SniffOnFailureListener();
  }

}
