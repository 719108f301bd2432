package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 Utilities
 */
public final class Base64Utils {
    /**
     * Encode string by Base64
     *
     * @param inputStr string to encode.
     * @return String Base64 encoded string.
     */
    public static String encodeBase64(String inputStr) {
        byte[] input = inputStr.getBytes(StandardCharsets.UTF_8);
        // DEFAULT inserts line breaks into the output.
        return new String(Base64.encode(input, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
    }
}
