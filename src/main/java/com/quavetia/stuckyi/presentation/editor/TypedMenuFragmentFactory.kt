package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

class TypedMenuFragmentFactory(
    private val type: EditorMenuType,
    private val options: EditorOptions,
    private val flag: Boolean,
) : (() -> Fragment) {
    /**
     * flag becomes clickExpandTrim; options give the selected index and whether the request
     * came from a timeline layer.
     */
    override fun invoke(): Fragment {
        return SubMenuFragment.FACTORY.create(
            menuType = type,
            index = options.selectedIndex,
            openEditMode = options.isFromTimelineLayer,
            clickExpandTrim = flag
        )
    }
}
