package com.dortavik.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Request parsing and replies shared by the stand-in HTTP servers. */
final class Exchanges {

  private Exchanges() {
  }

  /** The pairs of a query string or form body, "a=1&b=2", URL-decoded; null gives none. */
  static Map<String, String> parameters(String encoded) throws UnsupportedEncodingException {
    Map<String, String> parameters = new HashMap<>();
    if (null != encoded) {
      for (String pair : encoded.split("&")) {
        String[] keyValue = pair.split("=", 2);
        parameters.put(URLDecoder.decode(keyValue[0], "UTF-8"),
            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
      }
    }
    return parameters;
  }

  /** Sends the status and body, with no body when it is empty. */
  static void reply(HttpExchange exchange, int status, String contentType, String body)
      throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
