package com.arthenica.ffmpegkit;

import java.util.Map;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): one stream of a
 * probed file, with ffprobe's property names.
 */
public class StreamInformation {
    private final String type;
    private final Long width;
    private final Long height;
    private final Map<String, String> properties;

    StreamInformation(String type, Long width, Long height, Map<String, String> properties) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.properties = properties;
    }

    public String getType() {
        return type;
    }

    public Long getWidth() {
        return width;
    }

    public Long getHeight() {
        return height;
    }

    public String getStringProperty(String key) {
        return properties.get(key);
    }

    public Long getNumberProperty(String key) {
        String value = properties.get(key);
        if (value == null) {
            return null;
        }
        try {
            return (long) Double.parseDouble(value); // as JSON reads a number from "12.5"
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
