/*
 * Forwards each playback event to two injected loggers, always in the same order. It passes the
 * caller's data through unchanged. It also owns the shared 5-second threshold and the route values
 * that both loggers store. Callers drive the timed path by calling onSoundSelected and then
 * onPlaybackStopped.
 */
package com.quavetia.stuckyi.statistics

import com.quavetia.stuckyi.data.api.model.BaiduMusicId
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import javax.inject.Inject

class StatisticsHub @Inject constructor() {
    @Inject
    lateinit var baiduMusicLogger: LogServiceHolder
    @Inject
    lateinit var artisMusicLogger: StatisticsTracker

    fun logPlayback(
            sid: Long,
            eid: BaiduMusicId,
            playingRoute: PlayingRoute,
            playTime: Long,
            categoryId: Long?
    ) {
        baiduMusicLogger.addLog(sid, eid, playingRoute, playTime)
        artisMusicLogger.addLog(sid, eid, playingRoute, playTime, categoryId)
    }

    /**
     * Uses the same rounding as the loggers: 4500 ms rounds to 5 and passes, while 4499 rounds to
     * 4 and fails.
     */
    fun isLongEnough(playTime: Long): Boolean {
        val pt: Long = (playTime + 500) / 1000
        return pt >= THRESHOLD
    }

    fun onSoundSelected(
            commonSoundView: CommonSoundData,
            categoryId: Long?
    ) {
        baiduMusicLogger.setCurrentSound(commonSoundView)
        artisMusicLogger.setCurrentSound(commonSoundView, categoryId)
    }

    fun onPlaybackStopped() {
        baiduMusicLogger.finishCurrentSound()
        artisMusicLogger.finishCurrentSound()
    }

    fun flush() {
        baiduMusicLogger.flush()
        artisMusicLogger.flush()
    }

    /**
     * The string returned by value() is what each log stores in its l field.
     */
    enum class PlayingRoute(private val data: String) {
        LIST("list"), TAKE("take"), CONFIRM("confirm"), CONFIRM_PLAY("confirm_play");

        fun value(): String {
            return data
        }
    }

    companion object {
        /**
         * Gives the loggers read access to the private constant.
         */
        fun threshold(): Int {
            return THRESHOLD
        }

        private const val THRESHOLD = 5 // 5 seconds
    }
}
