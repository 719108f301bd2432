package unnamed

/**
 * A timeline clip that carries key frames (mosaic, text): a time dragged or tapped near one of
 * them snaps to it.
 */
interface MosaicTrimOverlay {

    /**
     * The absolute time of the key frame whose snap window (one [KeyFrameRenderer.getSpacing]
     * each side) holds [time], or null when none does.
     */
    fun findNearestKeyFrameTime(time: Long): Long?
}
