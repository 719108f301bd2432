/*
 * Holds two fixed log tags and a profiler that writes to the second. LogObject turns any message
 * into text with String.valueOf, so a null message logs as "null".
 */
package com.linecorp.kuru.utils;

import android.util.Log;

/**
 * The engine's log channels and its shared profiler.
 */
public class KuruLogging {

    /**
     * A named log channel over android.util.Log.
     */
    public static class LogObject {
        public final String tag;

        public LogObject(String tag) {
            this.tag = tag;
        }

        public void debug(Object msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void info(Object msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void warn(Object msg) {
            // A Throwable is handed to Log as such, so its stack trace is printed rather than only
            // its toString.
            if (msg instanceof Throwable) {
                Log.w(tag, (Throwable) msg);
            } else {
                Log.w(tag, String.valueOf(msg));
            }
        }

        public void w(Throwable t) {
            warn(t);
        }

        public void error(Object msg) {
            if (msg instanceof Throwable) {
                // The message is left empty so the stack trace carries the information.
                Log.e(tag, "", (Throwable) msg);
            } else {
                Log.e(tag, String.valueOf(msg));
            }
        }
    }

    public static final LogObject K_LOG = new LogObject("Kuru");
    public static final LogObject CUR_LOG = new LogObject("KuruCur");
    /**
     * One shared profiler: any caller's tick resets its start time, so overlapping measurements
     * from different callers interfere.
     */
    public static final HandyProfiler PROFILER = new HandyProfiler(CUR_LOG);

    private KuruLogging() {
    }
}
