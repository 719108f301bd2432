/*
 * Declares a local cache for sound and sfx view models from the api model package, together with
 * their categories and feature categories. Sounds can be observed as a Flowable; every other read
 * is a one-shot Single. Each table has a bulk insert and a way to empty it. Sounds and sfx can
 * also be removed by a list of ids.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.FeatureSfxCategoryInfo
import com.quavetia.stuckyi.data.api.model.FeatureSoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SfxCategoryInfo
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundView
import io.reactivex.Flowable
import io.reactivex.Single

interface SoundSfxDao {
    fun observeSounds(): Flowable<List<SoundView>>

    /**
     * Removes only the listed sound ids; clearSounds below empties the sound table.
     */
    fun deleteSounds(ids: List<Long>)

    fun insertSounds(sounds: List<SoundView>)

    fun clearSounds()

    fun getSoundById(id: Long): Single<SoundView>

    fun getSounds(): Single<List<SoundView>>

    fun getSfxById(id: Long): Single<SfxView>

    /**
     * Removes only the listed sfx ids; clearSfxs below empties the sfx table.
     */
    fun deleteSfxs(ids: List<Long>)

    fun insertSfxs(sfxs: List<SfxView>)

    fun clearSfxs()

    fun getSfxList(): Single<List<SfxView>>

    fun getSoundCategories(): Single<List<SoundCategoryInfo>>

    fun insertSoundCategories(soundCategories: List<SoundCategoryInfo>)

    fun clearSoundCategories()

    fun getSfxCategories(): Single<List<SfxCategoryInfo>>

    fun insertSfxCategories(sfxCategories: List<SfxCategoryInfo>)

    fun clearSfxCategories()

    fun getAllSfx(): Single<List<SfxView>>

    fun getSoundList(): Single<List<SoundView>>

    fun getFeatureSoundCategories(): Single<List<FeatureSoundCategoryInfo>>

    fun insertFeatureSoundCategories(featureSoundCategories: List<FeatureSoundCategoryInfo>)

    /**
     * Feature categories are emptied through delete* methods instead of clear*, but take no ids
     * either.
     */
    fun deleteFeatureSoundCategories()

    fun getFeatureSfxCategories(): Single<List<FeatureSfxCategoryInfo>>

    fun insertFeatureSfxCategories(featureSfxCategories: List<FeatureSfxCategoryInfo>)

    fun deleteFeatureSfxCategories()
}
