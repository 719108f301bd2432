package com.arthenica.ffmpegkit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FFmpegKit's probe (its native ffmpeg build is not served by any registry): runs the
 * machine's ffprobe (Debian's ffmpeg package) on the file and reads its JSON answer as the library
 * does: the format's bit rate, and each stream's type, width, height and properties ("duration" in
 * seconds, "nb_frames" ...); "rotate" in degrees is read from the stream's display matrix.
 */
public class FFprobeKit {

    private FFprobeKit() {
    }

    public static MediaInformationSession getMediaInformation(String path) {
        Map<java.io.File, String> copies = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", FFmpegKit.safFile(path, copies)).start();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                    answer.write(buffer, 0, read);
                }
            }
            if (process.waitFor() != 0) {
                return new MediaInformationSession(null);
            }
            JSONObject json = new JSONObject(answer.toString(StandardCharsets.UTF_8.name()));
            JSONObject format = json.optJSONObject("format");
            List<StreamInformation> streams = new ArrayList<>();
            JSONArray list = json.optJSONArray("streams");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject stream = list.getJSONObject(i);
                Map<String, String> properties = new HashMap<>();
                for (Iterator<String> keys = stream.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    properties.put(key, stream.get(key).toString());
                }
                JSONArray sideData = stream.optJSONArray("side_data_list");
                for (int j = 0; sideData != null && j < sideData.length(); j++) {
                    if (sideData.getJSONObject(j).has("rotation")) {
                        // the display matrix turns counter-clockwise; the rotate tag was clockwise
                        properties.put("rotate", String.valueOf((360 - sideData.getJSONObject(j).getInt("rotation")) % 360));
                    }
                }
                streams.add(new StreamInformation(stream.optString("codec_type", "unknown"),
                        stream.has("width") ? stream.getLong("width") : null,
                        stream.has("height") ? stream.getLong("height") : null, properties));
            }
            return new MediaInformationSession(new MediaInformation(
                    format == null || !format.has("bit_rate") ? null : format.getString("bit_rate"), streams));
        } catch (Exception e) {
            return new MediaInformationSession(null);
        } finally {
            for (java.io.File copy : copies.keySet()) {
                copy.delete();
            }
        }
    }
}
