/*
 * Declares the calls that control one sound's playback, seeking, looping and release, and that
 * give its CommonSoundInfo.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundInfo

/**
 * Controls one sound; seekTo takes milliseconds.
 */
interface SoundPlayer {
    fun prepare()
    fun isPlaying(): Boolean
    fun seekTo(mSec: Long)
    fun setLooping(loop: Boolean)
    fun stop()
    fun pause()
    fun release()
    fun soundInfo(): CommonSoundInfo
}
