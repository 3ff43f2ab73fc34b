package com.dortavik.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.bson.Document;
import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.common.xcontent.XContentType;

/**
 * Launcher of the stand-in servers this machine lacks, all on 127.0.0.1: MongoDB
 * (mongo-java-server with {@link GeoMemoryBackend}), a real Elasticsearch 6.3.2 node, the fleet's
 * HTTP services ({@link FleetServiceStandIn}) and AWS SNS ({@link SnsStandIn}). {@code main}
 * takes the ports from application.properties, fills the servers from a data folder (see README)
 * and runs until stopped.
 */
public class StandInServers implements AutoCloseable {

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  public final MongoServer mongoServer;
  public final ElasticsearchClusterRunner elasticsearch;
  public final FleetServiceStandIn fleet;
  public final SnsStandIn sns;
  private final String mongoDatabase;

  /** Port 0 picks a free port, except for Elasticsearch, whose ports must be given. */
  public StandInServers(int mongoPort, String mongoDatabase, int elasticsearchHttpPort,
      int elasticsearchTransportPort, File elasticsearchDir, int fleetPort, int snsPort)
      throws Exception {
    this.mongoDatabase = mongoDatabase;
    mongoServer = new MongoServer(new GeoMemoryBackend());
    mongoServer.bind("127.0.0.1", mongoPort);
    // mongo-java-server has already set Netty's processor count, which the node would set again
    System.setProperty("es.set.netty.runtime.available.processors", "false");
    elasticsearch = new ElasticsearchClusterRunner();
    elasticsearch.onBuild((index, settings) -> {
      settings.put("http.port", elasticsearchHttpPort);
      settings.put("transport.tcp.port", elasticsearchTransportPort);
      settings.put("network.host", "127.0.0.1");
      settings.put("discovery.type", "single-node");
    }).build(ElasticsearchClusterRunner.newConfigs().basePath(elasticsearchDir.getPath())
        .numOfNode(1).disableESLogger());
    elasticsearch.ensureYellow();
    fleet = new FleetServiceStandIn(fleetPort).start();
    sns = new SnsStandIn(snsPort).start();
  }

  public int mongoPort() {
    return mongoServer.getLocalAddress().getPort();
  }

  /** Indexes the documents into the index and refreshes it. */
  public void index(String index, List<JsonNode> documents) {
    for (JsonNode document : documents) {
      elasticsearch.client().prepareIndex(index, "doc")
          .setSource(document.toString(), XContentType.JSON).get();
    }
    elasticsearch.refresh();
  }

  /**
   * Fills the servers from the folder: mongo/COLLECTION.json and elasticsearch/INDEX.json (JSON
   * arrays of documents; Mongo dates as {"$date": "..."}), trips.json, fuel-pumps.json and
   * servicing.json (an array of vehicle numbers), each where present.
   */
  public void load(Path dataDir) throws IOException {
    try (MongoClient client = new MongoClient("127.0.0.1", mongoPort())) {
      for (Path file : files(dataDir.resolve("mongo"))) {
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        List<Document> documents = Document.parse("{\"documents\": " + json + "}")
            .getList("documents", Document.class);
        client.getDatabase(mongoDatabase).getCollection(name(file)).insertMany(documents);
        System.out.println("[MONGO] " + documents.size() + " documents in " + name(file));
      }
    }
    for (Path file : files(dataDir.resolve("elasticsearch"))) {
      List<JsonNode> documents = read(file);
      index(name(file), documents);
      System.out.println("[ELASTICSEARCH] " + documents.size() + " documents in " + name(file));
    }
    fleet.trips.addAll(read(dataDir.resolve("trips.json")));
    fleet.fuelPumps.addAll(read(dataDir.resolve("fuel-pumps.json")));
    read(dataDir.resolve("servicing.json")).forEach(n -> fleet.vehiclesUnderServicing.add(n.asText()));
  }

  @Override
  public void close() throws IOException {
    sns.stop();
    fleet.stop();
    elasticsearch.close();
    elasticsearch.clean();
    mongoServer.shutdownNow();
  }

  private static List<Path> files(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) {
      return java.util.Collections.emptyList();
    }
    try (java.util.stream.Stream<Path> paths = Files.list(dir)) {
      return paths.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
    }
  }

  private static String name(Path file) {
    String fileName = file.getFileName().toString();
    return fileName.substring(0, fileName.length() - ".json".length());
  }

  private static List<JsonNode> read(Path file) throws IOException {
    if (!Files.exists(file)) {
      return java.util.Collections.emptyList();
    }
    List<JsonNode> nodes = new java.util.ArrayList<>();
    OBJECT_MAPPER.readTree(file.toFile()).forEach(nodes::add);
    return nodes;
  }

  /** Arguments: the data folder. Writes target/sns-regions.xml for the program's JVM. */
  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    try (InputStream in =
        StandInServers.class.getClassLoader().getResourceAsStream("application.properties")) {
      settings.load(in);
    }
    int elasticsearchPort = Integer.parseInt(settings.getProperty("elasticsearch.port"));
    File elasticsearchDir = Files.createTempDirectory("elasticsearch").toFile();
    StandInServers servers = new StandInServers(
        Integer.parseInt(settings.getProperty("mongo.port")), settings.getProperty("mongo.database"),
        elasticsearchPort, elasticsearchPort + 100, elasticsearchDir,
        new URL(settings.getProperty("trip.status.url")).getPort(),
        Integer.parseInt(settings.getProperty("stubs.sns.port")));
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        servers.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }));
    Path regionFile = Paths.get("target", "sns-regions.xml");
    Files.createDirectories(regionFile.getParent());
    servers.sns.writeRegionFile(regionFile);
    servers.load(Paths.get(args[0]));
    System.out.println("[STAND-INS] running; stop with Ctrl-C");
    Thread.currentThread().join();
  }
}
