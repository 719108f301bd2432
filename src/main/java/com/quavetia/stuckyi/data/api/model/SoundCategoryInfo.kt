/*
 * Holds one sound category for CommonSoundCategoryData. soundIds and sfxIds each hold
 * SoundCategoryItemGroup entries, each group carrying its own id list, and both start as empty
 * lists rather than null.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
class SoundCategoryInfo : Serializable, JsonSerializable, CommonSoundCategoryData {
    override var id = -1L
    override var title: String? = ""
    override var titleSub: String? = ""
    override var thumbnail: String? = ""
    override var soundIds: List<SoundCategoryItemGroup> = emptyList()
    override var sfxIds: List<SoundCategoryItemGroup> = emptyList()
    override var order: Int? = 0
}
