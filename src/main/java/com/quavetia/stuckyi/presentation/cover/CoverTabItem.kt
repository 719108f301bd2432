/*
 * Defines the fixed set of cover editor tabs, each subclass setting its id, localized title and
 * icon through the private constructor, so no other tab kinds can be made. Titles are read from
 * the application context when an instance is built, so the application must already exist by
 * then.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.annotation.DrawableRes
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

sealed class CoverTabItem private constructor(
        val id: Long,
        val title: String,
        @DrawableRes val iconRes: Int
) {
    /**
     * Changes only through setEnabled, and CoverTabViewHolder reads it to choose the row's alpha.
     */
    private var enabled = false

    class StickerTab : CoverTabItem(2, StuckyiApplication.getContext().getString(R.string.sticker_btn), R.drawable.btn_common_tab_sticker_add)

    class FrameTab : CoverTabItem(3, StuckyiApplication.getContext().getString(R.string.cover_frame_btn), R.drawable.btn_common_tab_frame)

    class TextTab : CoverTabItem(1, StuckyiApplication.getContext().getString(R.string.text_btn), R.drawable.btn_common_tab_text_add)

    class TemplateTab : CoverTabItem(0, StuckyiApplication.getContext().getString(R.string.template_btn), R.drawable.btn_common_tab_cover_template)

    class PhotoTab : CoverTabItem(4, StuckyiApplication.getContext().getString(R.string.cover_add_photo_btn), R.drawable.btn_cover_tab_photo)

    fun isEnabled() = enabled

    fun setEnabled(enable: Boolean) {
        this.enabled = enable
    }

    // No state is kept for this flag.
    fun setChecked(check: Boolean) {
    }
}
