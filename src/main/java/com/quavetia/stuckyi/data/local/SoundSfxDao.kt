package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.FeatureSfxCategoryInfo
import com.quavetia.stuckyi.data.api.model.FeatureSoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SfxCategoryInfo
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundView
import unnamed.lh5
import unnamed.wh5

/**
 * Sounds, sound effects and their categories live in separate tables, each with its own clear and
 * insert. Feature category lists only have insert and read here.
 */
interface SoundSfxDao {
    fun observeSounds(): lh5<List<SoundView>>

    fun deleteSounds(ids: List<Long>)

    fun insertSounds(sounds: List<SoundView>)

    fun clearSounds()

    fun getSoundById(id: Long): wh5<SoundView>

    fun getSounds(): wh5<List<SoundView>>

    fun getSfxById(id: Long): wh5<SfxView>

    fun deleteSfxs(ids: List<Long>)

    fun insertSfxs(sfxs: List<SfxView>)

    fun clearSfxs()

    fun getSfxList(): wh5<List<SfxView>>

    fun getSoundCategories(): wh5<List<SoundCategoryInfo>>

    fun insertSoundCategories(soundCategories: List<SoundCategoryInfo>)

    fun clearSoundCategories()

    fun getSfxCategories(): wh5<List<SfxCategoryInfo>>

    fun insertSfxCategories(sfxCategories: List<SfxCategoryInfo>)

    fun clearSfxCategories()

    fun getAllSfx(): wh5<List<SfxView>>

    fun getSoundList(): wh5<List<SoundView>>

    fun getFeatureSoundCategories(): wh5<List<FeatureSoundCategoryInfo>>

    fun insertFeatureSoundCategories(featureSoundCategories: List<FeatureSoundCategoryInfo>)

    fun getFeatureSfxCategories(): wh5<List<FeatureSfxCategoryInfo>>

    fun insertFeatureSfxCategories(featureSfxCategories: List<FeatureSfxCategoryInfo>)
}
