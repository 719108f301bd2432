/*
 * Buffers playback records for the analytics dispatcher, in parallel with LogServiceHolder, and
 * adds the category id to each record. addLog records a play time measured by the caller.
 * setCurrentSound followed by finishCurrentSound times the span between those two calls. Plays
 * under StatisticsHub's threshold are dropped. flush passes a copy of the buffer as one
 * MUSIC_USAGE event and clears the buffer.
 */
package com.quavetia.stuckyi.statistics

import com.quavetia.stuckyi.data.api.model.ArtisMusicLog
import com.quavetia.stuckyi.data.api.model.BaiduMusicId
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SoundView
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.DeviceUtils
import javax.inject.Inject

class StatisticsTracker @Inject constructor() {
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    private val logs: ArrayList<ArtisMusicLog> = ArrayList()
    private var currentSoundLog: ArtisMusicLog? = null

    fun addLog(sid: Long, eid: BaiduMusicId, playingRoute: StatisticsHub.PlayingRoute, playTime: Long, categoryId: Long?) {
        // Unlike LogServiceHolder.addLog, an eid with empty id and rid is still recorded; only its
        // eid is stored as null.
        var songId: BaiduMusicId? = eid
        if (songId != null && songId.id == "" && songId.rid == "") {
            songId = null
        }
        // Rounds to the nearest second: 4499 ms gives 4 and is dropped; 4500 gives 5 and is kept.
        val pt: Long = (playTime + 500) / 1000
        if (pt >= StatisticsHub.threshold()) {
            logs.add(
                    ArtisMusicLog().apply {
                        this.sid = sid
                        this.eid = songId
                        this.ut = System.currentTimeMillis()
                        this.l = playingRoute.value()
                        this.pt = pt
                        this.categoryId = categoryId
                    }
            )
        }
    }

    fun setCurrentSound(commonSoundView: CommonSoundData, categoryId: Long?) {
        // Only SOUND-type entries start timing. Any other type clears the pending record, so the
        // next finish records nothing.
        if (commonSoundView.soundType == SoundView.SoundType.SOUND) {
            currentSoundLog = ArtisMusicLog().apply {
                this.ut = System.currentTimeMillis()
                this.sid = commonSoundView.id
                this.eid = commonSoundView.eid
                this.categoryId = categoryId
            }
        } else {
            currentSoundLog = null
        }
    }

    fun finishCurrentSound() {
        currentSoundLog?.let { log ->
            val pt: Long = (System.currentTimeMillis() - log.ut + 500) / 1000
            if (pt >= StatisticsHub.threshold()) {
                log.l = StatisticsHub.PlayingRoute.LIST.value()
                log.pt = pt
                logs.add(log)
            }
        }
        currentSoundLog = null
    }

    fun flush() {
        // logs를 보내면서 비워버리는게 아니라 List에 옮기고 로그들을 모두 삭제.
        if (logs.isNotEmpty() && DeviceUtils.isNetworkAvailable()) {
            val logList: ArrayList<ArtisMusicLog> = ArrayList()
            logList.addAll(logs)
            logs.clear()
            // toList() hands the dispatcher its own read-only list, separate from logList.
            analyticsExecutor.logEvent(
                    EventTracker.EventType.MUSIC_USAGE,
                    AnalyticsParam(musicLogs = logList.toList()))
        }
    }
}
