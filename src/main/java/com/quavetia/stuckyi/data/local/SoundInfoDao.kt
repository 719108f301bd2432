package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ExtractSoundInfo
import com.quavetia.stuckyi.data.local.model.SfxHistory
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.SoundInfo
import unnamed.lh5
import unnamed.wh5

/**
 * Sound and sfx infos are keyed by Long ids, while extract-sound records use a String record id.
 */
interface SoundInfoDao {
    fun getSoundInfoById(id: Long): wh5<SoundInfo>

    fun getSoundInfos(): wh5<List<SoundInfo>>

    fun getSfxInfoById(id: Long): wh5<SfxInfo>

    fun getSfxInfos(): wh5<List<SfxInfo>>

    fun deleteSoundInfo(id: Long)

    fun insertSoundInfo(soundInfo: SoundInfo)

    fun insertSfxInfo(sfxInfo: SfxInfo)

    fun insertSoundHistory(soundInfoIds: SoundHistory)

    fun observeSoundHistory(): lh5<List<SoundHistory>>

    fun insertSfxHistory(sfxInfoIds: SfxHistory)

    fun observeSfxHistory(): lh5<List<SfxHistory>>

    fun insertExtractSoundInfo(extractSoundInfo: ExtractSoundInfo)

    /**
     * Looks up one extract-sound record by its String record id.
     */
    fun getExtractSoundInfo(recordId: String): wh5<ExtractSoundInfo>

    fun getExtractSoundInfos(): wh5<List<ExtractSoundInfo>>

    fun deleteExtractSoundInfo(recordId: String)
}
