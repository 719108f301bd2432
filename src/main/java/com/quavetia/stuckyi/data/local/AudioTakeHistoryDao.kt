/*
 * Declares saving an audio take history and reading one back by its string id as a Single.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.AudioTakeHistory
import io.reactivex.Single

interface AudioTakeHistoryDao {

    fun saveAudioTakeHistory(audioTakeHistory: AudioTakeHistory)

    fun getAudioTakeHistory(id: String): Single<AudioTakeHistory>
}
