package com.dortavik.common.config;

import com.mongodb.Mongo;
import com.mongodb.MongoClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.config.AbstractMongoConfiguration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * Stand-in for the maker's shared library (not available here); see README. The Mongo client and
 * template from the mongo.* settings, and the shared library's repositories.
 */
@Configuration
@EnableMongoRepositories(basePackages = "com.dortavik.common.repository.mongo")
public class DatabaseConfig extends AbstractMongoConfiguration {

  @Value("${mongo.host}")
  private String host;

  @Value("${mongo.port}")
  private int port;

  @Value("${mongo.database}")
  private String database;

  @Override
  protected String getDatabaseName() {
    return database;
  }

  /** A bean, so the context closes the client when it closes. */
  @Override
  @Bean
  public Mongo mongo() {
    return new MongoClient(host, port);
  }
}
