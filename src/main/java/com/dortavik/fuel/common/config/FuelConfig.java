package com.dortavik.fuel.common.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * Scans all of com.dortavik.fuel.common and imports the Elasticsearch beans, so App registers only
 * this class for fuel beans.
 */
@Configuration
@ComponentScan({"com.dortavik.fuel.common"})
@EnableMongoRepositories(basePackages = "com.dortavik.fuel.common.repository.mongo")
@Import(ElasticSearchConfig.class)
public class FuelConfig {
}
