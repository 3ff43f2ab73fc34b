package com.dortavik.stubs;

import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.CursorRegistry;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryCollection;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for a MongoDB server's geo queries: mongo-java-server's in-memory backend (pinned at
 * 1.47.0, whose protected internals this leans on), plus {@code $nearSphere} with
 * {@code $geometry} and {@code $maxDistance} in metres (nearest first) and {@code $geoWithin} with
 * {@code $center}, on GeoJSON points.
 */
public class GeoMemoryBackend extends MemoryBackend {

  private static final double EARTH_RADIUS_METRES = 6371000.0;

  @Override
  public MemoryDatabase openOrCreateDatabase(String databaseName) {
    return new GeoMemoryDatabase(databaseName, getCursorRegistry());
  }

  static class GeoMemoryDatabase extends MemoryDatabase {

    private final CursorRegistry cursorRegistry;

    GeoMemoryDatabase(String databaseName, CursorRegistry cursorRegistry) {
      super(databaseName, cursorRegistry);
      this.cursorRegistry = cursorRegistry;
    }

    @Override
    protected MemoryCollection openOrCreateCollection(String name, CollectionOptions options) {
      return new GeoMemoryCollection(this, name, options, cursorRegistry);
    }
  }

  static class GeoMemoryCollection extends MemoryCollection {

    GeoMemoryCollection(MongoDatabase database, String name, CollectionOptions options,
        CursorRegistry cursorRegistry) {
      super(database, name, options, cursorRegistry);
    }

    @Override
    protected QueryResult matchDocumentsFromStream(Stream<Document> documents, Document query,
        Document orderBy, int numberToSkip, int limit, int batchSize, Document fieldSelector) {
      Document rest = new Document(query);
      for (Map.Entry<String, Object> condition : query.entrySet()) {
        if (!(condition.getValue() instanceof Document)) {
          continue;
        }
        String field = condition.getKey();
        Document operator = (Document) condition.getValue();
        // Unlike MongoDB, no 2dsphere or 2d index is needed for $nearSphere here. Only the
        // $geometry form is read: MongoDB's legacy coordinate-pair form throws here.
        if (operator.containsKey("$nearSphere")) {
          Document near = (Document) operator.get("$nearSphere");
          double[] centre = coordinates(((Document) near.get("$geometry")).get("coordinates"));
          // MongoDB makes $maxDistance optional and also honours $minDistance. Here a query
          // without $maxDistance throws, and $minDistance is ignored.
          double maxDistance = ((Number) near.get("$maxDistance")).doubleValue();
          documents = documents
              .filter(d -> metres(centre, point(d, field)) <= maxDistance)
              .sorted(Comparator.comparingDouble(d -> metres(centre, point(d, field))));
          rest.remove(field);
        } else if (operator.containsKey("$geoWithin")) {
          // Only $center is handled. $geoWithin with $centerSphere, $box, $polygon or $geometry,
          // all of which MongoDB accepts, throws here because $center is then absent.
          List<?> circle = (List<?>) ((Document) operator.get("$geoWithin")).get("$center");
          double[] centre = coordinates(circle.get(0));
          double radius = ((Number) circle.get(1)).doubleValue();
          documents = documents.filter(d -> {
            double[] p = point(d, field);
            return null != p && Math.hypot(p[0] - centre[0], p[1] - centre[1]) <= radius;
          });
          rest.remove(field);
        }
      }
      return super.matchDocumentsFromStream(documents, rest, orderBy, numberToSkip, limit,
          batchSize, fieldSelector);
    }

    /** The document's point under the field: [longitude, latitude], or null. */
    private static double[] point(Document document, String field) {
      Object value = document.get(field);
      return value instanceof Document ? coordinates(((Document) value).get("coordinates"))
          : coordinates(value);
    }

    private static double[] coordinates(Object value) {
      if (!(value instanceof List) || ((List<?>) value).size() < 2) {
        return null;
      }
      List<?> list = (List<?>) value;
      return new double[] {((Number) list.get(0)).doubleValue(),
          ((Number) list.get(1)).doubleValue()};
    }

    /** Haversine distance in metres; a missing point is infinitely far. */
    private static double metres(double[] from, double[] to) {
      if (null == to) {
        return Double.POSITIVE_INFINITY;
      }
      double dLat = Math.toRadians(to[1] - from[1]);
      double dLon = Math.toRadians(to[0] - from[0]);
      double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[1]))
          * Math.cos(Math.toRadians(to[1])) * Math.pow(Math.sin(dLon / 2), 2);
      return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
  }
}
