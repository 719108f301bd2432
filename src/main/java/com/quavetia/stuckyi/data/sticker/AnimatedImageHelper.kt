/*
 * Pulls frame timing and frame bitmaps out of Glide's animated GIF and WebP drawables. Each method
 * reads the frame loader from the drawable's constant state by reflection. It takes the decoder
 * that the loader holds and steps it once per frame, adding up the delays. The bitmap methods also
 * collect each non-null frame. Because the loop advances the loader's own decoder object, that
 * decoder's position moves as a side effect.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.Bitmap
import java.lang.reflect.Field
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.integration.webp.decoder.WebpDecoder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable

object AnimatedImageHelper {

    /**
     * Frame count and frames per second for an animation; INVALID, with both values zero, is
     * returned when there is no state, no loader or no frame.
     */
    data class GifInfo(
        val frameCount: Int,
        val fps: Int
    ) {
        companion object {
            val INVALID = GifInfo(
                frameCount = 0,
                fps = 0
            )
        }
    }

    // Reads the decoder out of the drawable's frame loader via reflection and sums all frame delays.
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun getGifDuration(resource: GifDrawable): Int {
        // Without constant state there is no frame loader to reach, so the duration is reported as
        // 0.
        val state = resource.constantState ?: return 0

        // getDeclaredField throws NoSuchFieldException when the state class has no field by this
        // name, and @Throws passes that on to callers; isAccessible lets the private field be
        // read.
        val frameLoaderField: Field = state.javaClass.getDeclaredField("frameLoader")
        frameLoaderField.isAccessible = true
        val frameLoader = frameLoaderField.get(state)

        val gifDecoderField: Field = frameLoader?.javaClass?.getDeclaredField("gifDecoder") ?: return 0
        gifDecoderField.isAccessible = true
        val gifDecoder = gifDecoderField.get(frameLoader) as StandardGifDecoder

        val frameCount = gifDecoder.frameCount
        var duration = 0

        // Each advance moves to the next frame, after which nextDelay gives that frame's delay in
        // milliseconds; for example, three frames of 100 ms sum to 300.
        for (i in 0 until frameCount) {
            gifDecoder.advance()
            duration += gifDecoder.nextDelay
        }

        return duration
    }

    /**
     * Follows the same reflective path as getGifDuration, but also keeps each frame's bitmap.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun gifToBitmaps(resource: GifDrawable): Pair<List<Bitmap>, GifInfo> {
        val bitmaps = mutableListOf<Bitmap>()
        val state = resource.constantState ?: return emptyList<Bitmap>() to GifInfo.INVALID

        val frameLoaderField: Field = state.javaClass.getDeclaredField("frameLoader")
        frameLoaderField.isAccessible = true
        val frameLoader = frameLoaderField.get(state)

        val gifDecoderField: Field = frameLoader?.javaClass?.getDeclaredField("gifDecoder") ?: return emptyList<Bitmap>() to GifInfo.INVALID
        gifDecoderField.isAccessible = true
        val gifDecoder = gifDecoderField.get(frameLoader) as StandardGifDecoder

        val frameCount = gifDecoder.frameCount
        var totalDuration = 0

        for (i in 0 until frameCount) {
            gifDecoder.advance()

            // A frame that yields no bitmap is not kept, but its delay still enters totalDuration
            // below.
            gifDecoder.nextFrame?.let {
                bitmaps.add(it)
            }

            totalDuration += gifDecoder.nextDelay
        }

        if (bitmaps.isEmpty()) return bitmaps to GifInfo.INVALID
        // fps derived from the average frame delay in milliseconds
        val avgDelay = totalDuration / bitmaps.size
        // Both steps use integer division: delays totalling 250 ms over 3 bitmaps give avgDelay 83
        // and fps 12.
        val fps = 1000 / avgDelay
        return bitmaps to GifInfo(
            frameCount = bitmaps.size,
            fps = fps
        )
    }

    /**
     * Mirrors gifToBitmaps for WebP, reading the loader's webpDecoder field instead of gifDecoder.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun webpToBitmaps(resource: WebpDrawable): Pair<List<Bitmap>, GifInfo> {
        val bitmaps = mutableListOf<Bitmap>()
        val state = resource.constantState ?: return emptyList<Bitmap>() to GifInfo.INVALID

        val frameLoaderField: Field = state.javaClass.getDeclaredField("frameLoader")
        frameLoaderField.isAccessible = true
        val frameLoader = frameLoaderField.get(state)

        val decoderField: Field = frameLoader?.javaClass?.getDeclaredField("webpDecoder") ?: return emptyList<Bitmap>() to GifInfo.INVALID
        decoderField.isAccessible = true
        val decoder = decoderField.get(frameLoader) as WebpDecoder

        val frameCount = decoder.frameCount
        var totalDuration = 0

        for (i in 0 until frameCount) {
            decoder.advance()

            decoder.nextFrame?.let {
                bitmaps.add(it)
            }

            totalDuration += decoder.nextDelay
        }

        if (bitmaps.isEmpty()) return bitmaps to GifInfo.INVALID
        // fps derived from the average frame delay in milliseconds
        val avgDelay = totalDuration / bitmaps.size
        // A zero average delay gives fps 0 instead of dividing by zero.
        val fps = if (avgDelay > 0) 1000 / avgDelay else 0
        return bitmaps to GifInfo(
            frameCount = bitmaps.size,
            fps = fps
        )
    }
}
