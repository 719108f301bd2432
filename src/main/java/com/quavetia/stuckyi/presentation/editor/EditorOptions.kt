/*
 * Describes how the editor lays out the player while a given menu is open: whether the panel is
 * fullscreen, whether the player is dimmed and how tall the control area is. createOptions maps
 * each EditorMenuType to one such set and passes the caller's controlAreaHeight through for most
 * menus. label and selectedIndex are declared outside the constructor. They are therefore left out
 * of equals, hashCode, copy and toString, and must be set after creation.
 */
package com.quavetia.stuckyi.presentation.editor

/**
 * Defaults give a non-fullscreen, undimmed panel with controlAreaHeight -1. All fields are var, so
 * a caller can change an instance after createOptions returns it.
 */
data class EditorOptions(
    var fullscreen: Boolean = false,
    var dimPlayer: Boolean = false,
    var controlAreaHeight: Int = -1,
    var isFromTimelineLayer: Boolean = false
) {
    /**
     * Two options differing only in label or selectedIndex compare equal, and copy() resets both
     * to null.
     */
    var label: String? = null
    var selectedIndex: Int? = null

    companion object EditorOptionsFactory {
        /**
         * The when has no else branch, so it must cover every EditorMenuType. Adding an enum
         * constant fails compilation until a case is added here.
         */
        fun createOptions(menuType: EditorMenuType, controlAreaHeight: Int): EditorOptions =
            when (menuType) {
                // NONE ignores the argument and returns all defaults, so its height stays -1.
                EditorMenuType.NONE -> EditorOptions()
                // MEDIA_TRIM, MEDIA_SPEED, MEDIA_AUDIO_AMPLIFICATION and ORDER restate the
                // defaults and drop the argument. For example, createOptions(MEDIA_TRIM,
                // 300).controlAreaHeight is -1.
                EditorMenuType.MEDIA_TRIM -> EditorOptions(
                    fullscreen = false,
                    dimPlayer = false
                )
                EditorMenuType.MEDIA_SPEED -> EditorOptions(
                    fullscreen = false,
                    dimPlayer = false
                )
                // CANVAS_SCALE is the only type that sets dimPlayer to true.
                EditorMenuType.CANVAS_SCALE -> EditorOptions(
                    fullscreen = true,
                    dimPlayer = true,
                    controlAreaHeight = controlAreaHeight
                )
                // MEDIA_MASK, CANVAS_ROTATE, RATIO and FILTER keep the panel non-fullscreen but
                // still pass the caller's height through.
                EditorMenuType.MEDIA_MASK -> EditorOptions(
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.CANVAS_ROTATE -> EditorOptions(
                    controlAreaHeight = controlAreaHeight
                )
                // This fullscreen form with the caller's height is shared by most of the types
                // that follow, such as TEXT, SOUND and STICKER.
                EditorMenuType.CANVAS_BACKGROUND -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.TEXT -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.SOUND -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.STICKER -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.RATIO -> EditorOptions(
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.TEMPLATE -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.B612_STICKER -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> EditorOptions(
                    fullscreen = false,
                    dimPlayer = false
                )
                EditorMenuType.EFFECT -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.EFFECT_LAYER -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight,
                )
                EditorMenuType.CUSTOM_FILTER -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                // TRANSITION is fullscreen, but unlike its neighbours it keeps controlAreaHeight
                // at -1.
                EditorMenuType.TRANSITION -> EditorOptions(
                    fullscreen = true
                )
                EditorMenuType.RECORD -> EditorOptions(fullscreen = true, controlAreaHeight = controlAreaHeight)
                EditorMenuType.ORDER -> EditorOptions(fullscreen = false, dimPlayer = false)
                EditorMenuType.AUTO_CAPTION -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.FILTER -> EditorOptions(
                    controlAreaHeight = controlAreaHeight
                )
                // PIP pins the control area to 0 whatever the argument. createOptions(PIP, 300)
                // therefore yields 0, not 300 and not -1.
                EditorMenuType.PIP -> EditorOptions(
                    controlAreaHeight = 0
                )
                EditorMenuType.MOSAIC -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.GIPHY -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.STOCK -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.TRACK_MOTION -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.STYLE -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.AUDIO_SPEED -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.CUTOFF -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.FAVORITE -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.COVER -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.VOICE_CHANGE -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
                EditorMenuType.DEBUG -> EditorOptions(
                    fullscreen = true,
                    controlAreaHeight = controlAreaHeight
                )
            }
    }
}
