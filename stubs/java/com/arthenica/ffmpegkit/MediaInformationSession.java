package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): a finished
 * probe; the information is null when the file could not be read.
 */
public class MediaInformationSession {
    private final MediaInformation mediaInformation;

    MediaInformationSession(MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
