/*
 * Draws a watermark in the top-right corner of each video frame with a GL texture program. setup
 * creates the program once, decodes the watermark images into textures and builds a timeline of
 * keyframes from the video duration. Calls to drawFrame before setup, or after reset, return the
 * input without drawing. Otherwise drawFrame finds the keyframe for the timestamp, picks that
 * keyframe's texture, sets the alpha and draws with a corner matrix. It returns the input texture
 * id unchanged. release frees the program and all textures.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.Matrix
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.compat.SizeCompat

class WatermarkDrawer : SizeAndOrderAware {
    private var filter: GLTextureProgram? = null
    /**
     * A 4x4 matrix reused for every draw, so each frame's matrix overwrites the previous one.
     */
    private val mvpMatrix = FloatArray(16)
    override var previewSize: SizeCompat = SizeCompat(0, 0)
    override var displaySize: SizeCompat = SizeCompat(0, 0)
    private val timeline = WatermarkTimeline()

    override var rotation: Rotation = Rotation.NORMAL
    override var size: SizeCompat = SizeCompat(0, 0)
    override var order = 0

    /**
     * Only blocks drawing; the program and textures stay allocated until release.
     */
    fun reset() { ready = false }

    fun setup(context: Context, watermarkId: List<Int>, width: Int, height: Int, durationUs: Long) {
        // The program is allocated only on the first setup, so later calls with a different width
        // and height do not resize it.
        if (filter == null) {
            val f = GLTextureProgram(false)
            filter = f
            f.allocate(width, height)
        }
        // The frame aspect width/height goes in as the timeline's scale. For example, 1920x1080
        // gives about 1.778.
        timeline.load(context, watermarkId, width.toFloat() / height, durationUs)
        ready = true
    }

    override fun drawFrame(input: Int, timeUs: Long): Int {
        // The ready gate also ensures that load has built the keyframe list before getKeyframeAt
        // indexes into it.
        if (!ready) return input
        val f = filter ?: return input
        val kf = timeline.getKeyframeAt(timeUs)
        // Both keyframe kinds defined here return true, so with them every frame is drawn.
        if (kf.isRepeating()) {
            f.alpha = kf.getAlpha(timeUs)
            val textureId = timeline.getTextureId(kf, timeUs)
            f.draw(textureId, timeline.fillMatrix(kf, mvpMatrix))
        }
        return input
    }

    override fun compareTo(other: SizeAndOrderAware): Int = super.compareTo(other)

    override fun release() {
        filter?.release()
        filter = null
        timeline.release()
    }

    /**
     * Set only by setup and cleared by reset.
     */
    private var ready = false

    /**
     * Size callbacks are ignored, because the matrix depends only on the scale and bitmap aspect
     * from setup.
     */
    override fun setViewport(viewWidth: Int, viewHeight: Int) {}
    override fun onSizeChanged(width: Int, height: Int) {}

    companion object {
        private val TAG = WatermarkDrawer.javaClass.simpleName
    }

    sealed class KeyframeData(
        private val position: WatermarkTimeline.Corner,
        val startTime: Long,
        duration: Long
    ) : SearchKeyProvider<Int> {
        private val frameDuration = 33_333L

        /**
         * Converts microseconds to 30fps frame steps: 2,000,000 us gives frame 60.
         */
        fun getFrameIndex(timeUs: Long) = (timeUs / frameDuration).toInt()
        fun applyMatrix(mvpMatrix: FloatArray, scale: Float, aspect: Float): FloatArray {
            val heightFactor: Float
            val reductionFactor: Float
            val marginFactor: Float
            // The branch constants agree at scale 1. There 24/360 equals 0.0667, 8/360 equals
            // 0.0222 and 10/360 equals 0.0278, so both branches give the same placement.
            if (scale >= 1f) {
                heightFactor = 0.06666667f
                reductionFactor = 0.022222223f
                // Example for 16:9: scale 1.778 gives margin 10/640 = 0.015625.
                marginFactor = 10.0f / (360.0f * scale)
            } else {
                // Example for 9:16: scale 0.5625 gives baseHeight 640, heightFactor 0.0375 and
                // reduction 170/640 = 0.2656, and takes the lower branch. A scale of 0.75 gives
                // baseHeight 480, heightFactor 0.05 and reduction 0.0167.
                val baseHeight = 360.0f / scale
                heightFactor = 24.0f / baseHeight
                if (scale <= 0.6666667f) {
                    reductionFactor = 170.0f / baseHeight
                    marginFactor = 0.12222222f
                } else {
                    reductionFactor = 8.0f / baseHeight
                    marginFactor = 0.027777778f
                }
            }
            // Scales the width by the bitmap aspect over the frame aspect to keep the image's
            // proportions. With aspect 2 at scale 1.778, the width is 2 * 0.0667 / 1.778 = 0.075.
            val widthFromH = aspect * heightFactor / scale
            when (position) {
                WatermarkTimeline.Corner.RIGHT_TOP -> {
                    Matrix.setIdentityM(mvpMatrix, 0)
                    Matrix.translateM(
                        mvpMatrix,
                        0,
                        1f - widthFromH - marginFactor,
                        1f - heightFactor - reductionFactor,
                        0.0f
                    )
                    // The negative y scale flips the quad vertically. The translation above
                    // offsets it from the right and top edges by its own size plus the margins.
                    Matrix.scaleM(mvpMatrix, 0, widthFromH, -heightFactor, 1.0f)
                }
            }
            return mvpMatrix
        }

        /**
         * Keyframes are keyed by their start frame, which is the same unit getKeyframeAt searches
         * with.
         */
        override fun getSearchKey(type: SearchType): Int = getFrameIndex(startTime)

        abstract fun isRepeating(): Boolean
        abstract fun getTextureId(timeUs: Long, textureIdList: List<Int>): Int
        abstract fun getAlpha(timeUs: Long): Float

        class StaticKeyframeData(position: WatermarkTimeline.Corner, startTime: Long, duration: Long) :
            KeyframeData(position, startTime, duration) {
            override fun getTextureId(timeUs: Long, textureIdList: List<Int>): Int {
                // An empty texture list makes last() throw.
                return textureIdList.last()
            }

            override fun isRepeating(): Boolean = true
            override fun getAlpha(timeUs: Long): Float = 1.0f
        }

        class CyclicKeyframeData(
            position: WatermarkTimeline.Corner,
            startTime: Long,
            duration: Long
        ) : KeyframeData(position, startTime, duration) {
            private val frameDurationUs = 33_333L

            /**
             * Counts frames from this keyframe's own start. For example, a start of 6,000,000 and
             * a time of 6,500,000 give index 15.
             */
            private fun frameIndex(timeUs: Long) = ((timeUs - startTime) / frameDurationUs).toInt()

            override fun getTextureId(timeUs: Long, textureIdList: List<Int>): Int {
                // Past the end of the list, or at a negative index, it falls back to the last
                // texture, so the animation holds on its final image.
                return textureIdList.getOrNull(frameIndex(timeUs)) ?: textureIdList.last()
            }

            override fun isRepeating(): Boolean = true
            override fun getAlpha(timeUs: Long): Float = 1.0f
        }
    }

    class WatermarkTimeline {
        private val frameDurationUs = 33_333L
        /**
         * Filled in ascending start order by buildTimeline, which the lookup by start frame relies
         * on.
         */
        private val keyframes = mutableListOf<KeyframeData>()
        private var scale = 1f
        private var aspect = 1f
        private var textureIds = mutableListOf<Int>()
        /**
         * One second, used as the unit for the 2s and 4s segments.
         */
        private val durationUs = 1_000_000L

        // Long videos alternate 2s of animated frames with 4s showing the last frame.
        private fun buildTimeline(totalDurationUs: Long) {
            keyframes.clear()
            // Under 2s, the last image shows for the whole video.
            if (totalDurationUs < durationUs * 2) {
                keyframes.add(KeyframeData.StaticKeyframeData(Corner.RIGHT_TOP, 0, totalDurationUs))
                return
            }
            // Example for 13s: cyclic 0-2, static 2-6, cyclic 6-8 and static 8-12, then static
            // 12-13 because 12+2 exceeds 13. Exactly 6s gives cyclic 0-2 and static 2-6, and the
            // loop ends at 6.
            if (totalDurationUs >= durationUs * 6) {
                var startUs = 0L
                while (startUs < totalDurationUs) {
                    val repeatStartUs = startUs
                    if (repeatStartUs + durationUs * 2 > totalDurationUs) {
                        keyframes.add(
                            KeyframeData.StaticKeyframeData(
                                Corner.RIGHT_TOP,
                                startUs,
                                totalDurationUs - startUs
                            )
                        )
                        break
                    } else {
                        keyframes.add(
                            KeyframeData.CyclicKeyframeData(
                                Corner.RIGHT_TOP,
                                startUs,
                                durationUs * 2
                            )
                        )
                        startUs += durationUs * 2
                    }
                    // If a full 4s still segment would run past the end, the rest of the video
                    // becomes one static segment. For example, 9s ends with static 8-9.
                    if (startUs + durationUs * 4 > totalDurationUs) {
                        keyframes.add(
                            KeyframeData.StaticKeyframeData(
                                Corner.RIGHT_TOP,
                                startUs,
                                totalDurationUs - startUs
                            )
                        )
                        break
                    } else {
                        keyframes.add(
                            KeyframeData.StaticKeyframeData(
                                Corner.RIGHT_TOP,
                                startUs,
                                durationUs * 4
                            )
                        )
                        startUs += durationUs * 4
                    }
                }
            } else {
                // Between 2s and 6s, one animated pass is followed by the last image for the
                // remainder.
                keyframes.add(KeyframeData.CyclicKeyframeData(Corner.RIGHT_TOP, 0, durationUs * 2))
                keyframes.add(
                    KeyframeData.StaticKeyframeData(
                        Corner.RIGHT_TOP,
                        durationUs * 2,
                        totalDurationUs - durationUs * 2
                    )
                )
            }
        }

        fun getKeyframeAt(timestampUs: Long): KeyframeData {
            // Uses the same 33,333 us frame unit as getSearchKey, so timestamp and keyframe keys
            // compare directly.
            val key = (timestampUs / frameDurationUs).toInt()
            val index = SortedKeySearch.findFloorIndex(key, keyframes)
            return keyframes[index]
        }

        fun fillMatrix(keyframeData: KeyframeData, mvpMatrix: FloatArray): FloatArray =
            keyframeData.applyMatrix(mvpMatrix, scale, aspect)

        fun getTextureId(keyframeData: KeyframeData, timestampUs: Long): Int =
            keyframeData.getTextureId(timestampUs, textureIds)

        fun load(context: Context, watermarkList: List<Int>, scale: Float, durationUs: Long) {
            // Deletes the previous textures first, so repeated setups do not leak them; keyframes
            // are rebuilt below.
            release()
            watermarkList.forEach {
                // inScaled=false decodes each bitmap at its stored pixel size, without density
                // scaling.
                val options = BitmapFactory.Options().apply { inScaled = false }
                val bitmap = BitmapFactory.decodeResource(context.resources, it, options)
                val aspect = bitmap.width.toFloat() / bitmap.height
                val textureId = GlUtil.loadTexture(bitmap, -1, true)
                // Failed uploads are skipped, so textureIds can be shorter than watermarkList and
                // its indices shift.
                if (textureId != -1) textureIds.add(textureId)
                // Overwritten on each pass, so the matrix uses the aspect of the last decoded
                // bitmap.
                this.aspect = aspect
            }
            this.scale = scale
            buildTimeline(durationUs)
        }

        /**
         * Clears only the textures; the keyframe list remains until the next load rebuilds it.
         */
        fun release() {
            textureIds.forEach { textureId ->
                GlUtil.deleteTexture(textureId)
            }
            textureIds.clear()
        }

        enum class Corner {
            RIGHT_TOP
        }
    }
}
