package com.dortavik.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

/**
 * Stand-in for the fleet's other HTTP services, which cannot be had here: the trip service, the
 * fuel-pump feed, the asset service's fuel-sensor status update and the vehicle servicing flag.
 * It serves the URL formats of application.properties from the data it is given. A trip is a
 * JSON object with vehicleNumber, tripCode, status, placedTimestamp, departureTimestamp and
 * closedTimestamp (ISO text or epoch millis; no closedTimestamp while it runs).
 */
public class FleetServiceStandIn {

  private final ObjectMapper objectMapper = new ObjectMapper();
  private final HttpServer server;

  public final List<JsonNode> trips = new CopyOnWriteArrayList<>();
  public final List<JsonNode> fuelPumps = new CopyOnWriteArrayList<>();
  public final Set<String> vehiclesUnderServicing = ConcurrentHashMap.newKeySet();
  /** Every sensor status update received, in order. */
  public final List<JsonNode> sensorStatusUpdates = new CopyOnWriteArrayList<>();
  /** The Authorization header of the last sensor status update request, or null. */
  public volatile String lastAuthorization;

  public FleetServiceStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/trips/running", e -> answer(e, first(e, t ->
        "RUNNING".equals(t.path("status").asText()))));
    server.createContext("/trips/current", e -> {
      Map<String, String> q = query(e);
      answer(e, first(e, t ->
          !start(t).isAfter(millis(q, "start")) && !end(t).isBefore(millis(q, "end"))));
    });
    server.createContext("/trips/placed", e -> {
      Map<String, String> q = query(e);
      answer(e, first(e, t -> {
        DateTime placed = time(t.get("placedTimestamp"));
        return null != placed && !placed.isBefore(millis(q, "start"))
            && !placed.isAfter(millis(q, "end"));
      }));
    });
    server.createContext("/trips/surrounding", e -> {
      Map<String, String> q = query(e);
      answer(e, objectMapper.valueToTree(ofVehicle(e).stream()
          .filter(t -> !start(t).isAfter(millis(q, "end")) && !end(t).isBefore(millis(q, "start")))
          .collect(Collectors.toList())));
    });
    server.createContext("/fuel-pumps", e -> answer(e, objectMapper.valueToTree(fuelPumps)));
    server.createContext("/assets/fuel-sensor-status", this::updateSensorStatus);
    server.createContext("/vehicles/", e -> {
      String vehicleNumber = e.getRequestURI().getPath().split("/")[2];
      answer(e, objectMapper.valueToTree(vehiclesUnderServicing.contains(vehicleNumber)));
    });
  }

  public FleetServiceStandIn start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  private void updateSensorStatus(HttpExchange exchange) throws IOException {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    lastAuthorization = authorization;
    if (!"PUT".equals(exchange.getRequestMethod()) || null == authorization
        || !authorization.startsWith("Bearer ")) {
      reply(exchange, 401, "{\"error\":\"a Bearer token is required\"}");
      return;
    }
    for (JsonNode update : (ArrayNode) objectMapper.readTree(exchange.getRequestBody())) {
      System.out.println("[ASSET] fuel sensor status " + update);
      sensorStatusUpdates.add(update);
    }
    reply(exchange, 200, "{\"status\":\"OK\"}");
  }

  private List<JsonNode> ofVehicle(HttpExchange exchange) throws IOException {
    String vehicleNumber = query(exchange).get("vehicleNumber");
    return trips.stream().filter(t -> vehicleNumber.equals(t.path("vehicleNumber").asText()))
        .collect(Collectors.toList());
  }

  private JsonNode first(HttpExchange exchange, Predicate<JsonNode> condition)
      throws IOException {
    return ofVehicle(exchange).stream().filter(condition).findFirst().orElse(null);
  }

  private void answer(HttpExchange exchange, JsonNode body) throws IOException {
    if (null == body) {
      reply(exchange, 404, "");
    } else {
      reply(exchange, 200, objectMapper.writeValueAsString(body));
    }
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    Exchanges.reply(exchange, status, "application/json", body);
  }

  private static Map<String, String> query(HttpExchange exchange) throws IOException {
    return Exchanges.parameters(exchange.getRequestURI().getRawQuery());
  }

  private static DateTime millis(Map<String, String> query, String name) {
    return new DateTime(Long.parseLong(query.get(name)));
  }

  private static DateTime start(JsonNode trip) {
    DateTime departure = time(trip.get("departureTimestamp"));
    return null != departure ? departure : time(trip.get("placedTimestamp"));
  }

  /** A trip not closed yet runs on. */
  private static DateTime end(JsonNode trip) {
    DateTime closed = time(trip.get("closedTimestamp"));
    return null != closed ? closed : new DateTime(Long.MAX_VALUE);
  }

  private static DateTime time(JsonNode value) {
    if (null == value || value.isNull()) {
      return null;
    }
    return value.isNumber() ? new DateTime(value.asLong()) : DateTime.parse(value.asText());
  }
}
