/*
 * Declares the mutable fields shared by sound categories, with sound and sfx item groups kept
 * apart.
 */
package com.quavetia.stuckyi.data.api.model

interface CommonSoundCategoryData {
    var id: Long
    var title: String?
    var titleSub: String?
    var thumbnail: String?
    var soundIds: List<SoundCategoryItemGroup>
    var sfxIds: List<SoundCategoryItemGroup>
    var order: Int?
}
