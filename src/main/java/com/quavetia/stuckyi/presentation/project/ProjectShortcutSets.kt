/*
 * Holds three fixed, ordered lists of five shortcuts each. The voice list swaps the thumbnail for
 * TTS, and the animation list drops voice changer and thumbnail in favour of animation and
 * transition.
 */
package com.quavetia.stuckyi.presentation.project

object ProjectShortcutSets {
    val defaultShortcuts = listOf(
        ProjectShortcut.VOICE_CHANGER,
        ProjectShortcut.THUMBNAIL,
        ProjectShortcut.EFFECT,
        ProjectShortcut.SOUND,
        ProjectShortcut.TEXT
    )

    val voiceShortcuts = listOf(
        ProjectShortcut.VOICE_CHANGER,
        ProjectShortcut.TTS,
        ProjectShortcut.EFFECT,
        ProjectShortcut.SOUND,
        ProjectShortcut.TEXT
    )
    val animationShortcuts = listOf(
        ProjectShortcut.EFFECT,
        ProjectShortcut.ANIMATION,
        ProjectShortcut.SOUND,
        ProjectShortcut.TEXT,
        ProjectShortcut.TRANSITION,
    )
}
