/*
 * Creates the media trim sub-menu, with TrackMotionMenuFragment passed as moveSubFragment.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

@Suppress("UNCHECKED_CAST")
internal val TrackMotionMenuFactory: () -> Fragment = {
    SubMenuFragment.FACTORY.create(
        menuType = EditorMenuType.MEDIA_TRIM,
        moveSubFragment = "TrackMotionMenuFragment",
    )
}
