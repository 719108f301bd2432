package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class SfxCategoryInfo: Serializable, JsonSerializable, CommonSoundCategoryData {
    /*
    thumbnail: 음원 썸네일 URL
    sfxIds: 피쳐드 음원 ID 리스트
    order: 정렬 우선도
     */
    override var id: Long = -1
    override var title: String? = ""
    override var titleSub: String? = ""
    override var thumbnail: String? = ""
    /**
     * sfxIds and soundIds both start as empty lists; order defaults to 0, yet its type still
     * allows null.
     */
    override var sfxIds: List<SoundCategoryItemGroup> = listOf()
    override var soundIds: List<SoundCategoryItemGroup> = listOf()
    override var order: Int? = 0
}
