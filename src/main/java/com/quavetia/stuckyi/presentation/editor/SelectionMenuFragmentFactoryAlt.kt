/*
 * On each call, creates a submenu fragment for a fixed menu type. It forwards the options'
 * selected index and timeline-layer flag as they stand then, along with the enabled flag.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

/**
 * Factory for creating selection menu fragments (alternative instance)
 */
class SelectionMenuFragmentFactoryAlt(
    private val type: EditorMenuType,
    private val options: EditorOptions,
    private val enabled: Boolean
) : () -> Fragment {
    override fun invoke(): Fragment = SubMenuFragment.FACTORY.create(
        type,
        options.selectedIndex,
        options.isFromTimelineLayer,
        enabled
    )
}
