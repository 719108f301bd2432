package com.linecorp.kuru.utils;

import android.os.SystemClock;

/**
 * Measures the time from tick() (or construction) to a tock, and logs it with a message.
 */
public class HandyProfiler {
    private final KuruLogging.LogObject log;
    private long start;

    public HandyProfiler(KuruLogging.LogObject log) {
        this.log = log;
        tick();
    }

    public void tick() {
        start = SystemClock.elapsedRealtime();
    }

    private String elapsed(String msg) {
        return msg + " (" + (SystemClock.elapsedRealtime() - start) + "ms)";
    }

    public void tockWithInfo(String msg) {
        log.info(elapsed(msg));
    }

    public void tockWithDebug(String msg) {
        log.debug(elapsed(msg));
    }
}
