/*
 * MediaExtractor helpers for the current sample.
 */
package unnamed

import android.media.MediaExtractor

/**
 * Checks the sync flag bit.
 */
fun MediaExtractor.isKeyFrame(): Boolean = sampleFlags.and(MediaExtractor.SAMPLE_FLAG_SYNC) != 0

/**
 * Both values are -1 once samples run out.
 */
fun MediaExtractor.hasSample(): Boolean = sampleTime > -1 && sampleTrackIndex != -1
