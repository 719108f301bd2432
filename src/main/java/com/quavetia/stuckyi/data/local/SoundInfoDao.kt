/*
 * Declares local storage for sound and sfx info records looked up by Long id, their history
 * entries, and extracted-sound records keyed by a String recordId. One-shot reads return Single,
 * while both histories are exposed as Flowable streams of lists. Writes and deletes are plain
 * calls with no return value.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ExtractSoundInfo
import com.quavetia.stuckyi.data.local.model.SfxHistory
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.SoundInfo
import io.reactivex.Flowable
import io.reactivex.Single

interface SoundInfoDao {
    fun getSoundInfoById(id: Long): Single<SoundInfo>

    fun getSoundInfos(): Single<List<SoundInfo>>

    fun getSfxInfoById(id: Long): Single<SfxInfo>

    fun getSfxInfos(): Single<List<SfxInfo>>

    fun deleteSoundInfo(id: Long)

    fun insertSoundInfo(soundInfo: SoundInfo)

    fun insertSfxInfo(sfxInfo: SfxInfo)

    fun insertSoundHistory(soundInfoIds: SoundHistory)

    fun observeSoundHistory(): Flowable<List<SoundHistory>>

    fun insertSfxHistory(sfxInfoIds: SfxHistory)

    fun observeSfxHistory(): Flowable<List<SfxHistory>>

    fun insertExtractSoundInfo(extractSoundInfo: ExtractSoundInfo)

    /**
     * Extracted-sound records are looked up and deleted by a String recordId, not by a Long id.
     */
    fun getExtractSoundInfo(recordId: String): Single<ExtractSoundInfo>

    fun getExtractSoundInfos(): Single<List<ExtractSoundInfo>>

    fun deleteExtractSoundInfo(recordId: String)
}
