// Stand-in for the cartoon server, which is not part of this project: no cartoon is drawn. POST
// upload carries the slot's image as the multipart part "file" (a JSON string of its Base64); the
// stand-in keeps the image and answers the path (cartoon/<n>.jpg) under which it serves it back
// unchanged. The app loads its API base URL followed by that path.
package localapi;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class CartoonStandIn {
  static final String UPLOAD = "/upload";

  private final Map<String, byte[]> images = new ConcurrentHashMap<>();
  private final AtomicInteger count = new AtomicInteger();

  /** Keeps the image of an upload's body; returns the path it is served under. */
  String upload(byte[] request) {
    String body = new String(request, StandardCharsets.ISO_8859_1);
    int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"file\"")) + 4;
    String part = body.substring(start, body.indexOf("\r\n--", start)).trim();
    String path = "cartoon/" + count.incrementAndGet() + ".jpg";
    images.put("/" + path, Base64.getMimeDecoder().decode(part.startsWith("\"") ? unquote(part) : part));
    return path;
  }

  /** The image kept under a request path, or null. */
  byte[] image(String path) {
    return images.get(path);
  }

  /** The text of a JSON string literal. */
  private static String unquote(String json) {
    StringBuilder text = new StringBuilder();
    for (int i = 1; i < json.length() - 1; i++) {
      char c = json.charAt(i);
      if (c != '\\') {
        text.append(c);
      } else if (json.charAt(++i) == 'u') {
        text.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        char e = json.charAt(i);
        text.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
      }
    }
    return text.toString();
  }
}
