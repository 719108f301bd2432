package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class FeatureSfxCategoryInfo: Serializable, JsonSerializable, CommonSoundCategoryData {
    /*
    thumbnail: 음원 썸네일 URL
    soundIds: 피쳐드 음원 ID 리스트
    order: 정렬 우선도
     */
    override var id: Long = -1
    override var title: String? = ""
    override var titleSub: String? = ""
    override var thumbnail: String? = ""
    /**
     * Both id lists default to empty lists, and their type keeps Kotlin code from assigning null.
     */
    override var sfxIds: List<SoundCategoryItemGroup> = listOf()
    override var soundIds: List<SoundCategoryItemGroup> = listOf()
    override var order: Int? = 0
}
