package com.arthenica.ffmpegkit;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for FFmpegKit (its native ffmpeg build is not served by any registry): a command runs
 * with the ffmpeg program of the machine (Debian's ffmpeg package), with -nostdin so that it never
 * waits on standard input. Its output lines go to the session and the log callbacks, its progress
 * lines ("time=") to the statistics callbacks, and its exit code is the session's return code.
 * A "saf:" name (a content URI) is read from a copy in a temporary file, or written to one and
 * copied to the URI after the run, as the library hands ffmpeg the URI's file descriptor.
 * With a frame sync callback set, a command that writes each frame over one image file
 * ("-f image2 -update 1 <file>") writes its frames to a pipe instead ("-f image2pipe -"): each PNG
 * read from it is written over the file and the callback told (index, 0, false) on the calling
 * thread before the next is read, so ffmpeg waits on it as on the library's callback; at the end of
 * the input it is told the last index again with eof true.
 */
public class FFmpegKit {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Set<Process> running = ConcurrentHashMap.newKeySet();
    private static final Set<Process> cancelled = ConcurrentHashMap.newKeySet();

    private FFmpegKit() {
    }

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        FFmpegKitConfig.setLastSession(session);
        run(session, null, null);
        return session;
    }

    public static FFmpegSession execute(String command) {
        return executeWithArguments(FFmpegKitConfig.parseArguments(command));
    }

    /**
     * As execute, on another thread as the library does: the session is at once the last one, and
     * it has finished when the completion callback is told.
     */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        final FFmpegSession session = new FFmpegSession(FFmpegKitConfig.parseArguments(command));
        FFmpegKitConfig.setLastSession(session);
        new Thread(() -> {
            run(session, logCallback, statisticsCallback);
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        }, "ffmpeg-session").start();
        return session;
    }

    /** Stops every running command; each ends with the return code CANCEL. */
    public static void cancel() {
        for (Process process : running) {
            cancelled.add(process);
            process.destroy();
        }
    }

    private static void run(FFmpegSession session, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        Map<File, String> copies = new HashMap<>();
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            for (String argument : session.getArguments()) {
                command.add(safFile(argument, copies));
            }
            File image = null;
            int at = command.size() - 5;
            if (FFmpegKitConfig.getFrameSyncCallback() != null && at > 0
                    && command.subList(at, at + 4).equals(Arrays.asList("-f", "image2", "-update", "1"))) {
                image = new File(command.get(at + 4));
                command.subList(at, at + 5).clear();
                command.addAll(Arrays.asList("-f", "image2pipe", "-"));
            }
            session.start();
            process = new ProcessBuilder(command).redirectErrorStream(image == null).start();
            running.add(process);
            if (image == null) {
                readOutput(process.getInputStream(), session, output, logCallback, statisticsCallback);
            } else {
                final Process frames = process;
                Thread log = new Thread(() -> {
                    try {
                        readOutput(frames.getErrorStream(), session, output, logCallback, statisticsCallback);
                    } catch (IOException ended) {
                        // the process was ended
                    }
                }, "ffmpeg-log");
                log.start();
                syncFrames(process.getInputStream(), image, FFmpegKitConfig.getFrameSyncCallback());
                log.join();
            }
            int exit = process.waitFor();
            boolean wasCancelled = cancelled.remove(process);
            for (Map.Entry<File, String> copy : copies.entrySet()) {
                if (exit == 0 && copy.getValue().endsWith("/w")) {
                    copy(new FileInputStream(copy.getKey()), FFmpegKitConfig.getSafContext().getContentResolver()
                            .openOutputStream(FFmpegKitConfig.safUri(copy.getValue())));
                }
            }
            session.finish(SessionState.COMPLETED, new ReturnCode(wasCancelled ? ReturnCode.CANCEL : exit), output.toString());
        } catch (IOException | InterruptedException | RuntimeException e) {
            if (process != null && cancelled.remove(process)) { // its streams were closed as it was ended
                session.finish(SessionState.COMPLETED, new ReturnCode(ReturnCode.CANCEL), output.toString());
            } else {
                session.finish(SessionState.FAILED, new ReturnCode(1), output + e.toString());
            }
        } finally {
            if (process != null) {
                running.remove(process);
                process.destroy(); // ended already, unless a callback failed
            }
            for (File file : copies.keySet()) {
                file.delete();
            }
        }
        FFmpegKitConfig.setLastCompletedSession(session);
    }

    /** Hands each output line of ffmpeg to the session's output and to report. */
    private static void readOutput(InputStream stream, FFmpegSession session, StringBuilder output,
                                   LogCallback logCallback, StatisticsCallback statisticsCallback) throws IOException {
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        for (int c = reader.read(); c >= 0; c = reader.read()) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() > 0) {
                output.append(line).append('\n');
                report(session, line.toString(), logCallback, statisticsCallback);
                line.setLength(0);
            }
        }
    }

    /**
     * Reads PNG after PNG (signature, then chunks up to IEND) from the pipe, writes each over image
     * and tells the callback; the end of the pipe, also inside a frame, is the end of the input.
     */
    private static void syncFrames(InputStream pipe, File image, FrameSyncCallback callback) throws IOException {
        DataInputStream in = new DataInputStream(pipe);
        int index = 0;
        try {
            while (true) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                byte[] signature = new byte[8];
                in.readFully(signature);
                png.write(signature);
                for (String type = ""; !type.equals("IEND"); ) {
                    byte[] head = new byte[8];
                    in.readFully(head);
                    type = new String(head, 4, 4, StandardCharsets.US_ASCII);
                    byte[] rest = new byte[ByteBuffer.wrap(head).getInt() + 4]; // data and CRC
                    in.readFully(rest);
                    png.write(head);
                    png.write(rest);
                }
                try (OutputStream out = new FileOutputStream(image)) {
                    png.writeTo(out);
                }
                callback.apply(index++, 0, false);
            }
        } catch (EOFException end) {
            callback.apply(index - 1, 0, true);
        }
    }

    private static void report(FFmpegSession session, String line, LogCallback logCallback,
                               StatisticsCallback statisticsCallback) {
        for (LogCallback callback : new LogCallback[]{logCallback, FFmpegKitConfig.getLogCallback()}) {
            if (callback != null) {
                callback.apply(line);
            }
        }
        Matcher time = TIME.matcher(line);
        if (!time.find()) {
            return;
        }
        double ms = (Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60
                + Double.parseDouble(time.group(3))) * 1000;
        Statistics statistics = new Statistics(session.getSessionId(), ms);
        for (StatisticsCallback callback : new StatisticsCallback[]{statisticsCallback, FFmpegKitConfig.getStatisticsCallback()}) {
            if (callback != null) {
                callback.apply(statistics);
            }
        }
    }

    /**
     * The file ffmpeg is given for an argument: a "saf:" read name becomes a temporary copy of its
     * URI, a write name a temporary file to be copied to its URI after the run; each temporary file
     * is put in copies with its name.
     */
    static String safFile(String argument, Map<File, String> copies) throws IOException {
        Uri uri = FFmpegKitConfig.safUri(argument);
        if (uri == null) {
            return argument;
        }
        Context context = FFmpegKitConfig.getSafContext();
        String name = uri.getLastPathSegment() == null ? "saf" : uri.getLastPathSegment();
        File file = File.createTempFile("saf", "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"), context.getCacheDir());
        copies.put(file, argument);
        if (argument.endsWith("/w")) {
            file.delete(); // ffmpeg, without -y, would not overwrite it
        } else {
            copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
        }
        return file.getPath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                output.write(buffer, 0, read);
            }
        }
    }
}
