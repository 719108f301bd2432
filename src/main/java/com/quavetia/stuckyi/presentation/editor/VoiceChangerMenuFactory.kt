package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorMenuFragment

/**
 * MEDIA_TRIM menu, told apart from the track motion menu by its tag.
 */
@Suppress("UNCHECKED_CAST")
internal val VoiceChangerMenuFactory: () -> Fragment = {
    EditorMenuFragment.FACTORY.create(
        menuType = EditorMenuType.MEDIA_TRIM,
        tag = "VoiceChangerFragment",
    )
}
