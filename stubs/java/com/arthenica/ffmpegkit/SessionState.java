package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): the states a
 * session passes through.
 */
public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
