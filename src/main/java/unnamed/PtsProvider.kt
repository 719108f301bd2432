/*
 * Supplies a presentation timestamp for a recognition result as a Maybe; the shared default just
 * emits the result's own pts unchanged.
 */
package unnamed

import io.reactivex.Maybe

interface PtsProvider {
    fun getPts(result: VideoFrameExtractor.YuvRecognitionData): Maybe<Long>

    companion object {
        private val ptsProvider = object : PtsProvider {
            override fun getPts(result: VideoFrameExtractor.YuvRecognitionData): Maybe<Long> = Maybe.just(
                result.pts
            )
        }

        fun getPtsProvider(): PtsProvider = ptsProvider
    }
}
