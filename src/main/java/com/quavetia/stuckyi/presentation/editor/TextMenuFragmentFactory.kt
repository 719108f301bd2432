package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

class TextMenuFragmentFactory(
    private val showStickerChooser: Boolean,
) : (() -> Fragment) {
    /**
     * moveSubFragment is null unless showStickerChooser is true, so the chooser is bound only then.
     */
    override fun invoke(): Fragment {
        return SubMenuFragment.FACTORY.create(
            menuType = EditorMenuType.TEXT,
            moveSubFragment = "StickerChooserFragment".takeIf { showStickerChooser },
            isNewLayer = true
        )
    }
}
