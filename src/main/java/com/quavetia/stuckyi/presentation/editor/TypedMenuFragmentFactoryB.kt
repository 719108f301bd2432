/*
 * Supplies a SubMenuFragment of the given menu type, built by SubMenuFragment.FACTORY, whenever
 * invoked as a () -> Fragment. The menu type and flag are fixed at construction, while
 * EditorOptions supplies the selected index and edit mode.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

class TypedMenuFragmentFactoryB(
    private val type: EditorMenuType,
    private val options: EditorOptions,
    private val flag: Boolean,
) : (() -> Fragment) {
    /**
     * options.selectedIndex and options.isFromTimelineLayer are read when invoked; flag is passed
     * as clickExpandTrim.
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
