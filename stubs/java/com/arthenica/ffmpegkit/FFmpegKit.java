package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry). There is no
 * ffmpeg to run here: every command ends at once as FAILED with return code 1 and says so in its
 * output, so that callers take their failure path.
 */
public class FFmpegKit {
    static final String NOT_AVAILABLE = "ffmpeg is not available in this build";

    private FFmpegKit() {
    }

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        session.finish(SessionState.FAILED, new ReturnCode(1), NOT_AVAILABLE);
        FFmpegKitConfig.setLastSession(session);
        return session;
    }

    public static FFmpegSession execute(String command) {
        return executeWithArguments(FFmpegKitConfig.parseArguments(command));
    }

    /**
     * As execute, with the completion reported on another thread as the library does.
     */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        final FFmpegSession session = execute(command);
        if (completeCallback != null) {
            new Thread(() -> completeCallback.apply(session), "ffmpeg-session").start();
        }
        return session;
    }

    public static void cancel() {
    }
}
