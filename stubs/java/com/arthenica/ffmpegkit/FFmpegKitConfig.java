package com.arthenica.ffmpegkit;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): the global
 * callbacks, the last session, and the "saf:" names that stand for content URIs in a command.
 */
public class FFmpegKitConfig {
    private static StatisticsCallback statisticsCallback;
    private static LogCallback logCallback;
    private static FrameSyncCallback frameSyncCallback;
    private static FFmpegSession lastSession;
    private static FFmpegSession lastCompletedSession;
    private static Context safContext;

    private FFmpegKitConfig() {
    }

    static synchronized void setLastSession(FFmpegSession session) {
        lastSession = session;
    }

    public static synchronized FFmpegSession getLastSession() {
        return lastSession;
    }

    static synchronized void setLastCompletedSession(FFmpegSession session) {
        lastCompletedSession = session;
    }

    public static synchronized FFmpegSession getLastCompletedSession() {
        return lastCompletedSession;
    }

    public static synchronized void clearSessions() {
        lastSession = null;
        lastCompletedSession = null;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static StatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }

    static LogCallback getLogCallback() {
        return logCallback;
    }

    /**
     * The callback told each time a command has written a frame to its image output (an image2
     * output with "-update 1", see FFmpegKit).
     */
    public static void enableFrameSyncCallback(FrameSyncCallback callback) {
        frameSyncCallback = callback;
    }

    static FrameSyncCallback getFrameSyncCallback() {
        return frameSyncCallback;
    }

    public static String getSafParameterForRead(Context context, Uri uri) {
        safContext = context.getApplicationContext();
        return "saf:" + uri.toString() + "/r";
    }

    public static String getSafParameterForWrite(Context context, Uri uri) {
        safContext = context.getApplicationContext();
        return "saf:" + uri.toString() + "/w";
    }

    static Context getSafContext() {
        return safContext;
    }

    /**
     * The content URI a "saf:" name stands for, or null for a plain path.
     */
    static Uri safUri(String path) {
        if (!path.startsWith("saf:") || path.length() < 6) {
            return null;
        }
        return Uri.parse(path.substring(4, path.length() - 2));
    }

    /**
     * Splits a command line at spaces outside single or double quotes, dropping the quotes.
     */
    static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == ' ') {
                if (current.length() > 0) {
                    args.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            args.add(current.toString());
        }
        return args.toArray(new String[0]);
    }
}
