/*
 * Implements the sound category contract with a title read from an app string resource and an id
 * hashed from that title. It also holds favorites and lists of history, sound and sound-info
 * entries, which start empty and are set by callers after construction.
 */
package com.quavetia.stuckyi.data.api.model

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.fendezo.vitacn.R

class AudioHistoryCategoryInfo : CommonSoundCategoryData {
    override var id: Long = 0
    override var title: String? = StuckyiApplication.getInstance().getString(R.string.recent_use_btn)
    override var titleSub: String? = ""
    override var thumbnail: String? = ""
    override var soundIds: List<SoundCategoryItemGroup> = listOf()
    override var sfxIds: List<SoundCategoryItemGroup> = listOf()
    override var order: Int? = 0

    var favorites: SoundPickerViewModel.FavoriteData? = null
    var soundHistory = listOf<SoundHistory>()
    var soundList = listOf<CommonSoundData>()
    var soundInfos = listOf<SoundInfo>()

    /**
     * This runs after the property initializers above, so title is already set here. The id
     * follows the resource text and can differ between locales.
     */
    init {
        // The id is derived from the localized title
        id = title!!.hashCode().toLong()
    }
}
