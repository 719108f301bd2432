/*
 * Buffers playback records in memory and sends them in batches through the injected log API.
 * Records arrive two ways. addLog takes a play time measured by the caller. setCurrentSound
 * followed by finishCurrentSound times the wall-clock span between those two calls. Both paths
 * round to whole seconds and drop plays shorter than StatisticsHub's threshold. flush hands a copy
 * of the buffer to an asynchronous request and empties the buffer at once.
 */
package com.quavetia.stuckyi.statistics

import android.util.Log
import com.quavetia.stuckyi.data.api.BaiduMusicLogApi
import com.quavetia.stuckyi.data.api.model.BaiduMusicId
import com.quavetia.stuckyi.data.api.model.BaiduMusicLogRequestModel
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.MusicLog
import retrofit2.Response
import retrofit2.Call
import retrofit2.Callback
import unnamed.DeviceUtils
import javax.inject.Inject

class LogServiceHolder @Inject constructor() {
    @Inject
    lateinit var baiduMusicLogApi: BaiduMusicLogApi
    private val logs: ArrayList<MusicLog> = ArrayList()
    private var currentLog: MusicLog? = null

    fun addLog(sid: Long, eid: BaiduMusicId, playingRoute: StatisticsHub.PlayingRoute, playTime: Long) {
        // A sound whose eid has both id and rid empty produces no record.
        if (eid.id == "" && eid.rid == "") return
        // Rounds milliseconds to the nearest second: 4499 ms gives 4 and is dropped; 4500 gives 5
        // and meets the 5-second threshold.
        val pt: Long = (playTime + 500) / 1000
        if (pt >= StatisticsHub.threshold()) {
            logs.add(
                    MusicLog().apply {
                        this.sid = sid
                        this.eid = eid
                        this.ut = System.currentTimeMillis()
                        this.l = playingRoute.value()
                        this.pt = pt
                    }
            )
        }
    }

    /**
     * Only a source for which isBaiduSource() is true starts a timed record. Any other sound
     * clears the pending one, so the next finish records nothing.
     */
    fun setCurrentSound(commonSoundView: CommonSoundData) {
        if (commonSoundView.isBaiduSource()) {
            currentLog = MusicLog().apply {
                this.ut = System.currentTimeMillis()
                this.sid = commonSoundView.id
                this.eid = commonSoundView.eid
            }
        } else {
            currentLog = null
        }
    }

    /**
     * Records the elapsed seconds since setCurrentSound with route LIST. The pending record is
     * cleared in every case, so a second call adds nothing.
     */
    fun finishCurrentSound() {
        currentLog?.let { log ->
            val pt: Long = (System.currentTimeMillis() - log.ut + 500) / 1000
            if (pt >= StatisticsHub.threshold()) {
                log.l = StatisticsHub.PlayingRoute.LIST.value()
                log.pt = pt
                logs.add(log)
            }
        }
        currentLog = null
    }

    fun flush() {
        // logs를 보내면서 비워버리는게 아니라 List에 옮기고 로그들을 모두 삭제.
        if (logs.isNotEmpty() && DeviceUtils.isNetworkAvailable()) {
            val logList: ArrayList<MusicLog> = ArrayList()
            logList.addAll(logs)
            logs.clear()
            // The send is asynchronous, and a failure is only logged. The batch is not put back,
            // since logs was already cleared.
            baiduMusicLogApi.sendBaiduMusicLog(
                BaiduMusicLogRequestModel(logList)
            ).enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    Log.d("BaiduMusicLogger", "sendLog error = $t")
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                }
            })
        }
    }
}
