package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): an ffmpeg exit
 * code, 0 for success.
 */
public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isValueSuccess() {
        return value == SUCCESS;
    }

    public boolean isValueCancel() {
        return value == CANCEL;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
