package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): progress of a
 * running command (sessionId names its session); time is the position reached, in milliseconds.
 */
public class Statistics {
    private final long sessionId;
    private final double time;

    public Statistics(long sessionId, double time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public long getSessionId() {
        return sessionId;
    }

    public double getTime() {
        return time;
    }
}
