package com.arthenica.ffmpegkit;

import java.util.List;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): what a probe
 * found in a file.
 */
public class MediaInformation {
    private final String bitrate;
    private final List<StreamInformation> streams;

    MediaInformation(String bitrate, List<StreamInformation> streams) {
        this.bitrate = bitrate;
        this.streams = streams;
    }

    public String getBitrate() {
        return bitrate;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
