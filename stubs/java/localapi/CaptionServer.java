// Stand-in for the speech-to-text server of the auto captions, which is not part of this project:
// it recognises no speech. v2/upload takes the audio and answers a new order id; v2/getResult
// answers that order done, its result one caption every 2 s over the length the upload named (its
// duration parameter, in ms), each 1.5 s long (cut at the end), with numbered placeholder texts
// ("Caption 1", "Caption 2" ...), in the server's result format (a lattice of json_1best
// sentences). An order it never gave answers failed (status -1). LocalApiServer serves it.
package localapi;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class CaptionServer {
  private final Map<String, Long> durations = new ConcurrentHashMap<>();
  private final AtomicInteger orders = new AtomicInteger();

  /** The JSON answer to a request of this path and raw query; null for a path not its own. */
  String answer(String path, String rawQuery) {
    Map<String, String> query = new HashMap<>();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    if (path.equals("/v2/upload")) {
      String orderId = "caption-" + orders.incrementAndGet();
      durations.put(orderId, Long.parseLong(query.getOrDefault("duration", "0")));
      return "{\"code\":\"000000\",\"descInfo\":\"success\",\"content\":{\"orderId\":\"" + orderId + "\"}}";
    }
    if (!path.equals("/v2/getResult")) {
      return null;
    }
    String orderId = query.getOrDefault("orderId", "");
    Long duration = durations.get(orderId);
    StringBuilder lattice = new StringBuilder();
    for (long start = 0, n = 1; duration != null && start < duration; start += 2000, n++) {
      long end = Math.min(start + 1500, duration);
      String sentence = "{\"st\":{\"pa\":\"0\",\"bg\":\"" + start + "\",\"ed\":\"" + end + "\",\"rl\":\"0\",\"rt\":[{\"ws\":[{\"wb\":0,\"we\":"
          + (end - start) / 10 + ",\"cw\":[{\"w\":\"Caption " + n + "\",\"wc\":\"1.0\",\"wp\":\"n\"}]}]}]}}";
      lattice.append(lattice.length() == 0 ? "" : ",").append("{\"json_1best\":").append(quote(sentence)).append("}");
    }
    return "{\"code\":\"000000\",\"descInfo\":\"success\",\"content\":{\"orderResult\":" + quote("{\"lattice\":[" + lattice + "]}")
        + ",\"orderInfo\":{\"failType\":0,\"status\":" + (duration == null ? -1 : 4) + ",\"orderId\":\"" + orderId.replace("\"", "")
        + "\",\"originalDuration\":" + (duration == null ? 0 : duration) + "}}}";
  }

  /** The text as a JSON string. */
  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
