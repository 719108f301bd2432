/*
 * Null-tolerant emptiness checks: null and zero length both count as empty, while whitespace does
 * not.
 */
package com.linecorp.kuru.utils;

public class StringUtils {
    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
