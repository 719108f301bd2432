/*
 * Each call returns whatever the receiver decoder's retrieveMediaExtractor produces, with no
 * caching here.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaExtractor

internal class MediaExtractorRetriever(private val receiver: VideoFileDecoder) : Function0<MediaExtractor> {
    override fun invoke(): MediaExtractor {
        return receiver.retrieveMediaExtractor()
    }
}
