package com.quavetia.stuckyi.presentation.editor

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec

/**
 * Test stand-in: Robolectric's codec with what an encoder fed from a surface needs and Robolectric leaves out:
 * its codec info, an input surface, and the end of its input (an empty end-of-stream buffer).
 */
@Implements(MediaCodec::class)
class ShadowEncoderCodec : ShadowMediaCodec() {
    @RealObject
    lateinit var codec: MediaCodec

    @Implementation
    protected fun createInputSurface(): Surface = Surface(SurfaceTexture(0))

    @Implementation
    protected fun signalEndOfInputStream() {
        val index = codec.dequeueInputBuffer(0)
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }

    @Implementation
    protected fun getCodecInfo(): MediaCodecInfo = MediaCodecInfoBuilder.newBuilder().setName("encoder").setIsEncoder(true).setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build(),
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)).build(),
    ).build()
}
