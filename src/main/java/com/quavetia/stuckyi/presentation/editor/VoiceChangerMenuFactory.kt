/*
 * Creates the media trim sub-menu with VoiceChangerFragment passed as moveSubFragment, on each
 * call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

@Suppress("UNCHECKED_CAST")
internal val VoiceChangerMenuFactory: () -> Fragment = {
    SubMenuFragment.FACTORY.create(
        menuType = EditorMenuType.MEDIA_TRIM,
        moveSubFragment = "VoiceChangerFragment",
    )
}
