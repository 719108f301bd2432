/*
 * Holds two fixed lookup tables that map screen tag strings to FragmentUi settings, one for
 * activity-level screens and one for nested fragment screens. Keys come either from literal
 * strings or from tag accessors on the fragment classes. A lookup matches only when a tag equals a
 * key exactly, and Map.get returns null for any unlisted tag. Every entry sets undoState, and
 * exactly one entry across both maps sets anything else. The outline and timelineEditable fields
 * therefore keep their defaults (VISIBLE and true) everywhere.
 */
package unnamed

import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.presentation.cover.CoverFragment
import com.quavetia.stuckyi.presentation.style.StyleFragment

/**
 * As a Kotlin object, a single instance builds both maps when it is first accessed and shares them
 * for the rest of the process.
 */
object FragmentUiRegistry {

        /**
         * SubMenuFragment is the only key here whose undoState is VISIBLE, so it is the only entry
         * whose FragmentUi.isVisible is true. DISABLE and GONE both make isVisible false, and
         * telling them apart is left to readers of undoState. The EditorSingleMenuFragment,
         * SubMenuFragment, EditorRatioFragment, StyleFragment and CoverFragment keys are computed
         * from those classes when this map is built.
         */
        val activityUiSettings : Map<String, FragmentUi> = mapOf(
            EditorSingleMenuFragment.getTagName() to FragmentUi(
                undoState = VisibilityMode.DISABLE
            ),
            "EditorTransitionFragment" to FragmentUi(
                undoState = VisibilityMode.DISABLE
            ),
            SubMenuFragment.FACTORY.tag() to FragmentUi(
                undoState = VisibilityMode.VISIBLE
            ),
            EditorRatioFragment.TAG to FragmentUi(
                undoState = VisibilityMode.DISABLE
            ),
            "EditorB612StickerFragment" to FragmentUi(
                undoState = VisibilityMode.DISABLE
            ),
            "EditorFilterFragment" to FragmentUi(
                undoState = VisibilityMode.DISABLE
            ),
            StyleFragment.TAG to FragmentUi(
                undoState = VisibilityMode.GONE
            ),
            "FavoriteProjectFragment" to FragmentUi(
                undoState = VisibilityMode.GONE
            ),
            CoverFragment.tag() to FragmentUi(
                undoState = VisibilityMode.GONE
            )
        )

    /**
     * ChromakeyFragment is the only entry that sets disablePlay. BackgroundSubMenuFragment and
     * both TrackMotionMenuFragment keys are the only VISIBLE entries. Keys with a _PIP suffix are
     * separate entries from their base tags. EditorFilterFragment appears twice with the same
     * DISABLE value, and mapOf keeps the later pair, so the result is one identical entry either
     * way. That tag also matches the DISABLE entry in activityUiSettings.
     */
    val fragmentUiSettings: Map<String, FragmentUi> = mapOf(
        "AudioChooserFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "AudioDetailFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "AudioFadeFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "AudioExtractFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "AudioMarkFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "EditorAudioFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "TextCreatorFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "ColorPickerFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "StickerChooserFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "GiphyChooserFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "MosaicChooserFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "DecorationAnimationFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "EditorAutoCaptionFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "EffectLayerChooserFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "EffectAdjustmentFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "TtsFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "PipMaskFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PipRotateFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PipBlendFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PipOpacityFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PipSpeedFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PipAudioAmplificationFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PipArrangeFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "EditorFilterFragment_PIP" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "PiPCustomFilterFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "MediaSpeedFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "MediaAudioAmplificationFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "CanvasRotateFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "EditorScaleFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "CustomFilterFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        MediaMaskFragment.getFragmentTag() to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "BackgroundSubMenuFragment" to FragmentUi(
            undoState = VisibilityMode.VISIBLE
        ),
        "EditorFilterFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "TrackMotionMenuFragment" to FragmentUi(
            undoState = VisibilityMode.VISIBLE
        ),
        "TrackMotionMenuFragment_PIP" to FragmentUi(
            undoState = VisibilityMode.VISIBLE
        ),
        "TrackMotionFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE
        ),
        "ChromakeyFragment" to FragmentUi(
            undoState = VisibilityMode.DISABLE,
            disablePlay = true
        ),
        "EditorBackgroundFragment" to FragmentUi(
           undoState = VisibilityMode.DISABLE
        ),
        "PickBgImageFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
        "StoreSeeAllFragment" to FragmentUi(
            undoState = VisibilityMode.GONE
        ),
    )
}
