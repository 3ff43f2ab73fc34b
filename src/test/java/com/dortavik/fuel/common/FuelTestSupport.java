/*
 * Shared base for integration tests. A static @BeforeClass starts the test servers and one Spring
 * context from the four configuration classes, and an @Before empties Mongo, Elasticsearch, the
 * fleet server's lists and the SNS record before each test. Subclasses reach beans through bean
 * and mongo, and seed data with indexVehicle and point.
 */
package com.dortavik.fuel.common;

import com.dortavik.common.config.AppConfig;
import com.dortavik.common.config.DatabaseConfig;
import com.dortavik.common.config.QueueConfig;
import com.dortavik.common.enums.EngineStatus;
import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.fuel.common.config.FuelConfig;
import com.dortavik.stubs.StandInServers;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Starts the stand-in servers on free ports and the Spring context from App's four configuration
 * classes, once for all tests; each test starts from empty servers.
 */
public abstract class FuelTestSupport {

  /**
   * A fixed +05:30 offset with no daylight-saving rules.
   */
  protected static final DateTimeZone IST = DateTimeZone.forOffsetHoursMinutes(5, 30);

  protected static StandInServers servers;
  protected static ConfigurableApplicationContext context;

  @BeforeClass
  public static void startOnce() throws Exception {
    // The context is static, so the first test class to run builds it and later classes in the
    // same JVM reuse it together with the same servers.
    if (null != context) {
      return;
    }
    // The Elasticsearch port is kept because it goes both to the servers and to the
    // elasticsearch.port property. The Mongo port is instead read back from the servers.
    int elasticsearchPort = freePort();
    servers = new StandInServers(0, "fuel-test", elasticsearchPort, freePort(),
        Files.createTempDirectory("elasticsearch").toFile(), 0, 0);
    Properties settings = new Properties();
    // The properties file is read only to find the values that point at the fixed fleet address.
    try (InputStream in = FuelTestSupport.class.getResourceAsStream("/application.properties")) {
      settings.load(in);
    }
    for (String name : settings.stringPropertyNames()) {
      String value = settings.getProperty(name);
      // Each such value is set as a system property with the port replaced by the fleet server's
      // actual port; all other properties are left as they are.
      if (value.contains("127.0.0.1:8090")) {
        System.setProperty(name, value.replace("127.0.0.1:8090", "127.0.0.1:" + servers.fleet.port()));
      }
    }
    System.setProperty("mongo.port", String.valueOf(servers.mongoPort()));
    System.setProperty("mongo.database", "fuel-test");
    System.setProperty("elasticsearch.port", String.valueOf(elasticsearchPort));
    // The SNS server writes a region file, and the AWS SDK is told to read its region endpoints
    // from that file through the standard override property.
    Path regionFile = File.createTempFile("sns-regions", ".xml").toPath();
    servers.sns.writeRegionFile(regionFile);
    System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regionFile.toString());
    // Standard AWS SDK flags that switch off certificate checking and EC2 metadata lookups.
    System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
    System.setProperty("com.amazonaws.sdk.disableEc2Metadata", "true");
    // Every system property is set before this line, so they are in place when the context's beans
    // start.
    context = new AnnotationConfigApplicationContext(
        AppConfig.class, DatabaseConfig.class, QueueConfig.class, FuelConfig.class);
    // No test closes the context, so a shutdown hook closes it and then the servers when the JVM
    // exits.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        context.close();
        servers.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }));
  }

  @Before
  public void emptyServers() {
    MongoTemplate mongo = mongo();
    // Removes every document but keeps the collections themselves, and skips system collections.
    mongo.getCollectionNames().stream().filter(n -> !n.startsWith("system."))
        .forEach(n -> mongo.getCollection(n).remove(new com.mongodb.BasicDBObject()));
    // "_all" deletes every Elasticsearch index.
    servers.elasticsearch.deleteIndex("_all");
    servers.fleet.trips.clear();
    servers.fleet.fuelPumps.clear();
    servers.fleet.vehiclesUnderServicing.clear();
    servers.fleet.sensorStatusUpdates.clear();
    servers.sns.published.clear();
  }

  protected static <T> T bean(Class<T> type) {
    return context.getBean(type);
  }

  protected static MongoTemplate mongo() {
    return bean(MongoTemplate.class);
  }

  /** Indexes one vehicle master record (version 1) into the index. */
  protected static void indexVehicle(String index, String vehicleNumber, String vehicleType,
      String fuelSensorStatus) {
    ObjectMapper objectMapper = new ObjectMapper();
    // The record is flagged active with version 1.
    JsonNode vehicle = objectMapper.createObjectNode().put("vehicleNumber", vehicleNumber)
        .put("vehicleType", vehicleType).put("fuelSensorStatus", fuelSensorStatus)
        .put("isActive", true).put("version", 1);
    servers.index(index, Collections.singletonList(vehicle));
  }

  /** Stores one telemetry point of the vehicle. */
  protected static VehicleAuditData point(String vehicleNumber, DateTime date, Double fuel,
      double speed, double latitude, double longitude) {
    // Ignition is IGNON when speed is above zero and IGNOFF otherwise. The location text is
    // "latitude, longitude". The point is saved to Mongo and also returned.
    VehicleAuditData point = VehicleAuditData.builder().vehicleNumber(vehicleNumber).date(date)
        .fuelValue(fuel).speed(speed).latitude(latitude).longitude(longitude)
        .ignStatus(speed > 0 ? EngineStatus.IGNON : EngineStatus.IGNOFF)
        .location(latitude + ", " + longitude).build();
    mongo().save(point);
    return point;
  }

  private static int freePort() throws Exception {
    // Port 0 lets the operating system pick a free port. The socket closes on return, so a server
    // can then bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
