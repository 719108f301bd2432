package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry); the log line
 * is passed as a string.
 */
public interface LogCallback {
    void apply(String log);
}
