package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry).
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
