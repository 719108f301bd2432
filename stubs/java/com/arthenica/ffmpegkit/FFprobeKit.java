package com.arthenica.ffmpegkit;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FFmpegKit's probe (its native ffmpeg build is not served by any registry): reads
 * the file with Android's MediaExtractor and MediaMetadataRetriever and reports it under
 * ffprobe's names: stream type, width, height, "duration" in seconds, "rotate" in degrees and the
 * file's bit rate.
 */
public class FFprobeKit {

    private FFprobeKit() {
    }

    public static MediaInformationSession getMediaInformation(String path) {
        Uri saf = FFmpegKitConfig.safUri(path);
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (saf != null) {
                extractor.setDataSource(FFmpegKitConfig.getSafContext(), saf, null);
                retriever.setDataSource(FFmpegKitConfig.getSafContext(), saf);
            } else {
                extractor.setDataSource(path);
                retriever.setDataSource(path);
            }
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            List<StreamInformation> streams = new ArrayList<>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                String type = mime == null ? "unknown" : mime.startsWith("video/") ? "video"
                        : mime.startsWith("audio/") ? "audio" : "data";
                Map<String, String> properties = new HashMap<>();
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    properties.put("duration", String.valueOf(format.getLong(MediaFormat.KEY_DURATION) / 1_000_000.0));
                }
                Long width = null;
                Long height = null;
                if ("video".equals(type)) {
                    width = format.containsKey(MediaFormat.KEY_WIDTH) ? (long) format.getInteger(MediaFormat.KEY_WIDTH) : null;
                    height = format.containsKey(MediaFormat.KEY_HEIGHT) ? (long) format.getInteger(MediaFormat.KEY_HEIGHT) : null;
                    if (rotation != null) {
                        properties.put("rotate", rotation);
                    }
                }
                streams.add(new StreamInformation(type, width, height, properties));
            }
            return new MediaInformationSession(new MediaInformation(bitrate, streams));
        } catch (Exception e) {
            return new MediaInformationSession(null);
        } finally {
            extractor.release();
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
