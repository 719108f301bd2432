// Stand-in for the music licence service (POST epidemic/license), which is not part of this
// project. It is a licence check and it always refuses: every channel the request names comes
// back with status ERROR, whatever recordings it asks for. No key, account or setting lets one
// pass.
package localapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EpidemicLicenseStandIn {
  static final String PATH = "/epidemic/license";

  /** One channel object ({"url":...,"platform":...}) of the request's "channels" array. */
  private static final Pattern CHANNEL = Pattern.compile("\\{[^{}]*\\}");

  private EpidemicLicenseStandIn() {
  }

  /** The answer to a request body: a validation result of status ERROR for each of its channels. */
  static String refuse(String request) {
    int start = request.indexOf("\"channels\":[");
    int end = start < 0 ? -1 : request.indexOf("]", start);
    StringBuilder results = new StringBuilder();
    if (end > start) {
      Matcher channel = CHANNEL.matcher(request.substring(start, end));
      while (channel.find()) {
        results.append(results.length() == 0 ? "" : ",").append("{\"status\":\"ERROR\",\"channel\":").append(channel.group()).append("}");
      }
    }
    return "{\"result\":{\"validationResults\":[" + results + "]},\"error\":null}";
  }
}
