package unnamed

interface PtsProvider {
    fun getPts(result: VideoFrameExtractor.YuvRecognitionData): ph5<Long>

    companion object {
        // Shared stateless default that passes each frame's own pts through unchanged.
        private val ptsProvider = object : PtsProvider {
            override fun getPts(result: VideoFrameExtractor.YuvRecognitionData): ph5<Long> = ph5.y(
                result.pts
            )
        }

        fun getPtsProvider(): PtsProvider = ptsProvider
    }
}
