/*
 * Contract for reading a sample's presentation time from an extractor stream.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor

interface SampleTimeReader {
    @Throws(SampleReadException::class)
    fun readSampleTime(extractor: MediaExtractor, streamIndex: Int, inputBuffer: MediaCodec.BufferInfo): Long
}
