/*
 * Writes messages at warning level under a fixed tag, and only when Log.isLoggable allows WARN for
 * that tag.
 */
package com.quavetia.stuckyi.common.component.util;

import android.util.Log;

import java.util.Objects;

public class TagLogger {

    static {
        new TagLogger("n");
    }

    protected final String tag;

    /**
     * A null tag throws NullPointerException. A 23-character tag is accepted, and a 24-character
     * one throws IllegalArgumentException.
     */
    public TagLogger(String tag) throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(tag, "tag is null.");
        if (23 < tag.length()) {
            throw new IllegalArgumentException("tag's length is over 23. : " + tag);
        }
        this.tag = tag;
    }

    /**
     * A null message logs the text "null", a Throwable logs its message together with its stack
     * trace, and anything else is logged through toString.
     */
    public void log(Object message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            if (message == null) {
                Log.w(tag, "null");
            } else if (message instanceof Throwable) {
                Throwable throwable = (Throwable) message;
                Log.w(tag, throwable.getMessage(), throwable);
            } else {
                Log.w(tag, message.toString());
            }
        }
    }
}
