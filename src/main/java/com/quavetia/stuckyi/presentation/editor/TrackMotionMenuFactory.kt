package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorMenuFragment

/**
 * Shares MEDIA_TRIM with the voice changer menu; only the tag differs.
 */
@Suppress("UNCHECKED_CAST")
internal val TrackMotionMenuFactory: () -> Fragment = {
    EditorMenuFragment.FACTORY.create(
        menuType = EditorMenuType.MEDIA_TRIM,
        tag = "TrackMotionMenuFragment",
    )
}
