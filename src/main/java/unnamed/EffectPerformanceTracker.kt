/*
 * Keeps per-track playback speeds: saved speeds set from integer percentages, and separate current
 * speeds that can be changed and later reloaded from effectPerfs.
 */
package unnamed

class EffectPerformanceTracker {
    lateinit var effectPerfs: EffectStrengthStore

    private val speeds = HashMap<Long, Float>()
    private val enabledFlags = HashMap<Long, Boolean>()

    private var currentSpeeds = HashMap<Long, Float>()

    fun setSpeed(trackId: Long, speed: Int, enabled: Boolean) {
        enabledFlags[trackId] = enabled
        // The percentage is stored as a factor, for example 150 becomes 1.5F.
        speeds[trackId] = speed / 100F
    }

    fun getSpeed(trackId: Long): Float {
        return speeds[trackId] ?: 1f
    }

    /**
     * On first read, the current speed is seeded from the saved speed, or from 1 when the track
     * has none.
     */
    fun getCurrentSpeed(trackId: Long): Float {
        if (currentSpeeds[trackId] == null) {
            currentSpeeds[trackId] = speeds[trackId] ?: 1f
        }
        return currentSpeeds.getValue(trackId)
    }

    fun setCurrentSpeed(trackId: Long, speed: Float) {
        currentSpeeds[trackId] = speed
    }

    /**
     * effectPerfs must be assigned before this call. The loaded map replaces all current speeds.
     */
    fun resetCurrentSpeeds() {
        currentSpeeds = effectPerfs.loadStrengths()
    }
}
