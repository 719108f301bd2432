package com.arthenica.ffmpegkit;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): one run of an
 * ffmpeg command and its outcome (its output: the lines ffmpeg wrote).
 */
public class FFmpegSession {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long sessionId = NEXT_ID.getAndIncrement();
    private final String[] arguments;
    private final Date createTime = new Date();
    private SessionState state = SessionState.CREATED;
    private ReturnCode returnCode;
    private String output = "";

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    void start() {
        this.state = SessionState.RUNNING;
    }

    void finish(SessionState state, ReturnCode returnCode, String output) {
        this.state = state;
        this.returnCode = returnCode;
        this.output = output;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String[] getArguments() {
        return arguments;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output;
    }
}
