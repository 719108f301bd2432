package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): progress of a
 * running command; time is the position reached, in milliseconds.
 */
public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
