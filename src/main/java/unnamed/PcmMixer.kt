package unnamed

import com.quavetia.plugin.media.common.FileCachePaths

/**
 * The app's parallel audio (voice changer) pipeline: PCM of the audio tracks goes through its
 * own pool of voice-changer processors, with decoded audio cached under the file cache paths.
 * destroy() releases every processor of the pool.
 */
class PcmMixer(
    private val internalFileProvider: FileCachePaths,
    private val voiceChangerPool: VoiceChangerPool,
) {
    fun destroy() {
        voiceChangerPool.clear()
    }
}
