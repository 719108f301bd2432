package com.arthenica.ffmpegkit;

/**
 * Stand-in for the ffmpeg build the app ships (not served by any registry): told the index of each
 * frame written to an image output, ffmpeg's return value for it, and whether the input has ended.
 */
public interface FrameSyncCallback {
    void apply(int index, int ret, boolean eof);
}
