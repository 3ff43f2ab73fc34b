/*
 * Answers AWS SNS's form-encoded Publish calls over HTTPS with a self-signed key, but never checks
 * a request signature, so unsigned Publish calls succeed here, unlike AWS SNS, which rejects them.
 */
package com.dortavik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.springframework.util.StreamUtils;

/**
 * Stand-in for AWS SNS, which cannot be reached from here: an HTTPS server that answers the
 * {@code Publish} action with a fresh message id and prints the topic and message. The SDK finds
 * it through a region file ({@link #writeRegionFile}) named by the system property
 * {@code com.amazonaws.regions.RegionUtils.fileOverride}; its self-signed key is made with the
 * JDK's keytool at start.
 */
public class SnsStandIn {

  private static final String PASSWORD = "sns-stand-in";

  private final HttpsServer server;

  /** Every published message, as topic ARN and message. */
  public final List<String[]> published = new CopyOnWriteArrayList<>();

  public SnsStandIn(int port) throws Exception {
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
    server.createContext("/", this::handle);
  }

  public SnsStandIn start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** Writes the region file that points the SDK's ap-southeast-1 SNS endpoint at this server. */
  public void writeRegionFile(Path file) throws IOException {
    Files.write(file, ("<XmlResponse><Regions><Region><Name>ap-southeast-1</Name><Endpoint>"
        + "<ServiceName>sns</ServiceName><Http>true</Http><Https>true</Https>"
        + "<Hostname>127.0.0.1:" + port() + "</Hostname></Endpoint></Region></Regions>"
        + "</XmlResponse>").getBytes(StandardCharsets.UTF_8));
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = Exchanges.parameters(
        StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
    String response;
    int status = 200;
    // TopicArn and Message are stored as sent, even when missing, while AWS SNS rejects a Publish
    // that lacks a Message or a target.
    if ("Publish".equals(form.get("Action"))) {
      String messageId = UUID.randomUUID().toString();
      published.add(new String[] {form.get("TopicArn"), form.get("Message")});
      System.out.println("[SNS] " + form.get("TopicArn") + " " + messageId + " " + form.get("Message"));
      response = "<PublishResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><PublishResult>"
          + "<MessageId>" + messageId + "</MessageId></PublishResult><ResponseMetadata><RequestId>"
          + UUID.randomUUID() + "</RequestId></ResponseMetadata></PublishResponse>";
    } else {
      // Every other action gets 400 InvalidAction here, though AWS SNS serves actions such as
      // CreateTopic and Subscribe.
      status = 400;
      response = "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidAction</Code><Message>"
          + form.get("Action") + "</Message></Error></ErrorResponse>";
    }
    Exchanges.reply(exchange, status, "text/xml", response);
  }

  private static SSLContext sslContext() throws Exception {
    File keyStoreFile = File.createTempFile("sns-stand-in", ".p12");
    keyStoreFile.delete();
    keyStoreFile.deleteOnExit();
    Process keytool = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
        "-alias", "sns", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
        "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
        "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
        "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
    if (0 != keytool.waitFor()) {
      throw new IllegalStateException("keytool could not make the SNS stand-in's key");
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStoreFile)) {
      keyStore.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
    keyManagers.init(keyStore, PASSWORD.toCharArray());
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(keyManagers.getKeyManagers(), null, null);
    return sslContext;
  }
}
