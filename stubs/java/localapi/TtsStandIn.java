// Stand-in for the text-to-speech service (POST tts/makeTTS), which is not part of this project:
// it speaks nothing. Its answer is an MP3 (audio/mpeg, as the service's) of silence whose length
// follows the request's text: MS_PER_CHARACTER of audio for each character of the "text" of the
// request's JSON part "params". No answer is stored for any text.
package localapi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class TtsStandIn {
  static final String PATH = "/tts/makeTTS";
  static final String CONTENT_TYPE = "audio/mpeg";

  /** One MPEG-1 Layer III frame, 32 kbit/s, 32 kHz, mono: 1152 samples (36 ms) in 144 bytes. */
  private static final int FRAME_BYTES = 144;
  private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x18, (byte) 0xC0};
  static final int MS_PER_FRAME = 36;
  static final int FRAMES_PER_CHARACTER = 2;
  static final int MS_PER_CHARACTER = MS_PER_FRAME * FRAMES_PER_CHARACTER;

  private TtsStandIn() {
  }

  /**
   * The audio for a request body: frames of silence (side information and main data all zero,
   * which a decoder plays as silence), FRAMES_PER_CHARACTER for each character of the text.
   */
  static byte[] speech(byte[] request) {
    int frames = characters(new String(request, StandardCharsets.UTF_8)) * FRAMES_PER_CHARACTER;
    ByteArrayOutputStream out = new ByteArrayOutputStream(frames * FRAME_BYTES);
    for (int i = 0; i < frames; i++) {
      out.write(FRAME_HEADER, 0, FRAME_HEADER.length);
      out.write(new byte[FRAME_BYTES - FRAME_HEADER.length], 0, FRAME_BYTES - FRAME_HEADER.length);
    }
    return out.toByteArray();
  }

  /** The characters of the JSON string value of "text" (an escape counts as the one it stands for); 0 when there is none. */
  static int characters(String body) {
    int start = body.indexOf("\"text\":\"");
    if (start < 0) {
      return 0;
    }
    int count = 0;
    for (int i = start + 8; i < body.length() && body.charAt(i) != '"'; i++) {
      if (body.charAt(i) == '\\') {
        i += i + 1 < body.length() && body.charAt(i + 1) == 'u' ? 5 : 1;
      }
      count++;
    }
    return count;
  }
}
