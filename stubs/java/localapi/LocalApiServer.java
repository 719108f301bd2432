// Stand-in for the app's API server, which is not part of this project: a small HTTP server on
// this machine that answers the endpoints of the Retrofit interfaces (StuckyiApi v1/*/overview
// and the others) from its own stored JSON files under stubs/api-data. A test or a run starts it
// and points the app's base URL setting (system property stuckyi.api.baseUrl) at baseUrl().
//
// A GET of /v1/banner/overview answers with stubs/api-data/v1/banner/overview.json (query left
// out), with an ETag of the file's content; a request whose If-None-Match names that ETag gets
// 304 with no body. In a JSON file, the text {baseUrl} is served as the server's own base URL
// (the sticker overview's CDN prefix points at the archives stored under stubs/api-data/cdn). A
// POST or PUT with no file answers 200 with an empty body (POST tts/makeTTS: TtsStandIn's audio;
// POST epidemic/license: EpidemicLicenseStandIn's refusal).
// Any other path answers 404 with the API's error body. The speech-to-text server's v2/upload and
// v2/getResult are answered by CaptionServer (a stand-in that makes its answer from the request),
// the cartoon server's upload and its answered images by CartoonStandIn.
package localapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LocalApiServer implements Closeable {
  public static final String BASE_URL_PROPERTY = "stuckyi.api.baseUrl";
  public static final String DEFAULT_DATA_DIR = "stubs/api-data";

  private final HttpServer server;
  private final File dataDir;
  private final CaptionServer captions = new CaptionServer();
  private final CartoonStandIn cartoons = new CartoonStandIn();

  private LocalApiServer(HttpServer server, File dataDir) {
    this.server = server;
    this.dataDir = dataDir;
  }

  /** Starts a server on a free port of 127.0.0.1 answering from the given folder. */
  public static LocalApiServer start(File dataDir) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    LocalApiServer api = new LocalApiServer(server, dataDir.getAbsoluteFile());
    server.createContext("/", api::handle);
    server.start();
    return api;
  }

  /** Starts a server on the stored data (stubs/api-data below the working directory). */
  public static LocalApiServer start() throws IOException {
    return start(new File(DEFAULT_DATA_DIR));
  }

  /** Starts a server and sets the app's base URL setting to it. */
  public static LocalApiServer startForApp() throws IOException {
    LocalApiServer api = start();
    System.setProperty(BASE_URL_PROPERTY, api.baseUrl());
    return api;
  }

  /** Runs the server until the process ends; prints its base URL. Data folder: first argument. */
  public static void main(String[] args) throws IOException {
    LocalApiServer api = args.length > 0 ? start(new File(args[0])) : start();
    System.out.println(api.baseUrl());
  }

  public String baseUrl() {
    InetSocketAddress address = server.getAddress();
    return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
  }

  @Override
  public void close() {
    server.stop(0);
    if (baseUrl().equals(System.getProperty(BASE_URL_PROPERTY))) {
      System.clearProperty(BASE_URL_PROPERTY);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] request;
    try (InputStream body = exchange.getRequestBody()) {
      request = body.readAllBytes();
    }
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    if (method.equals("POST") && path.equals(TtsStandIn.PATH)) {
      send(exchange, 200, TtsStandIn.CONTENT_TYPE, TtsStandIn.speech(request));
      return;
    }
    if (method.equals("POST") && path.equals(EpidemicLicenseStandIn.PATH)) {
      send(exchange, 200, "application/json; charset=utf-8", EpidemicLicenseStandIn.refuse(new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
      return;
    }
    if (method.equals("POST") && path.equals(CartoonStandIn.UPLOAD)) {
      send(exchange, 200, "text/plain; charset=utf-8", cartoons.upload(request).getBytes(StandardCharsets.UTF_8));
      return;
    }
    byte[] cartoon = cartoons.image(path);
    if (cartoon != null) {
      send(exchange, 200, "image/jpeg", cartoon);
      return;
    }
    String caption = captions.answer(path, exchange.getRequestURI().getRawQuery());
    if (caption != null) {
      send(exchange, 200, "application/json; charset=utf-8", caption.getBytes(StandardCharsets.UTF_8));
      return;
    }
    File file = fileFor(path);
    if (file != null) {
      byte[] content = Files.readAllBytes(file.toPath());
      if (file.getName().endsWith(".json")) {
        content = new String(content, StandardCharsets.UTF_8).replace("{baseUrl}", baseUrl()).getBytes(StandardCharsets.UTF_8);
      }
      String etag = "\"" + sha1(content) + "\"";
      exchange.getResponseHeaders().set("ETag", etag);
      if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
        exchange.sendResponseHeaders(304, -1);
        exchange.close();
        return;
      }
      String type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
      send(exchange, 200, type, content);
    } else if (method.equals("POST") || method.equals("PUT") || method.equals("DELETE")) {
      send(exchange, 200, "application/json; charset=utf-8", new byte[0]);
    } else {
      String error = "{\"result\":null,\"error\":{\"errorCode\":404,\"errorMessage\":\"not found: "
          + path.replace("\"", "") + "\",\"timeStamp\":" + System.currentTimeMillis() + "}}";
      send(exchange, 404, "application/json; charset=utf-8", error.getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The stored file of a path: the path with .json added, or the path itself (a download). */
  private File fileFor(String path) throws IOException {
    String relative = path.replaceAll("^/+", "").replaceAll("/+$", "");
    if (relative.isEmpty()) {
      return null;
    }
    for (String name : new String[] {relative + ".json", relative}) {
      File file = new File(dataDir, name).getCanonicalFile();
      if (file.toPath().startsWith(dataDir.getCanonicalFile().toPath()) && file.isFile()) {
        return file;
      }
    }
    return null;
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] content) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(content);
    }
  }

  private static String sha1(byte[] content) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
