/*
 * Mutable serializable record for a featured sound category, filling the CommonSoundCategoryData
 * fields and adding a featured type and a property string. Every field has a default, so a new
 * instance is usable before any setter runs.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class FeatureSoundCategoryInfo: Serializable, JsonSerializable, CommonSoundCategoryData {
    /*
    thumbnail: 음원 썸네일 URL
    soundIds: 피쳐드 음원 ID 리스트
    order: 정렬 우선도
     */
    var featuredType: SoundView.SoundCategoryType? = SoundView.SoundCategoryType.SOUND_LIST
    /**
     * The default is -1 until an id is set.
     */
    override var id: Long = -1
    var property: String? = ""
    override var title: String? = ""
    override var titleSub: String? = ""
    override var thumbnail: String? = ""
    /**
     * Both id lists default to empty lists, never null.
     */
    override var soundIds: List<SoundCategoryItemGroup> = listOf()
    override var sfxIds: List<SoundCategoryItemGroup> = listOf()
    override var order: Int? = 0
}
