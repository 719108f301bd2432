/*
 * Defines a closed set of editor menu entries, each a subclass that passes a fixed numeric id, an
 * enabled flag, a drawable resource and a display name to the shared base constructor. Most names
 * are read from string resources through the application context when the object is built, so that
 * context must exist first, and each instance keeps the text for the locale current at that
 * moment. A label can be attached later through withLabel, and isExpandable is false unless a
 * subclass overrides it. EditorMenuButton and EditorMenuModeButton derive their id, icon and name
 * from an EditorMenuType through two shared lookup functions in EditorMenuButton's companion.
 */
package unnamed

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R

/**
 * Base of every entry. id, imageResId and name are fixed at construction, while isEnabled is a var
 * that callers can flip afterwards. Nothing here checks that ids are unique or non-negative, and
 * many of the literal ids below are negative. Several subclasses share the same icon and name, so
 * only their class and id tell them apart.
 */
sealed class EditorMenuItem(
    val id: Long,
    var isEnabled: Boolean,
    val imageResId: Int,
    val name: String,
) {

    /**
     * Optional extra text, separate from name. It is null until withLabel sets it and is not reset
     * by anything in this class.
     */
    open var label: String? = null

    /**
     * Sets the label on this same object and returns it, so a call can be chained onto
     * construction, as in SplitButton().withLabel("x"). Passing null clears the label. Because the
     * instance itself is changed rather than copied, every list holding that object sees the new
     * label.
     */
    fun withLabel(label: String?): EditorMenuItem {
        this.label = label
        return this
    }

    /**
     * Defaults to false. Most overrides below return a constant true, but EditorMenuModeButton
     * computes its value from its menu type.
     */
    open val isExpandable: Boolean
        get() = false

    /**
     * This is the only entry that starts disabled. It uses -1 in place of a drawable and a literal
     * name instead of a string resource.
     */
    class NoneButton : EditorMenuItem(
        3387192, false, -1, "none"
    )

    /**
     * SplitButton, SplitTabButton and SplitAltButton share the same drawable and string and differ
     * only in id and class.
     */
    class SplitButton : EditorMenuItem(
        109648666, true, R.drawable.btn_common_tab_split,
        StuckyiApplication.appContext.getString(R.string.split_btn)
    )

    /**
     * This has the same icon and name as CutFromNowTabButton, and only the id differs. The same
     * pairing holds for CutUntilNowButton and CutUntilNowTabButton.
     */
    class CutFromNowButton : EditorMenuItem(
        -1244328767,
        true,
        R.drawable.btn_common_tab_from,
        StuckyiApplication.appContext.getString(R.string.cut_from_now_btn)
    )

    class CutUntilNowButton : EditorMenuItem(
        396786293,
        true,
        R.drawable.btn_common_tab_until,
        StuckyiApplication.appContext.getString(R.string.cut_until_now_btn)
    )

    class CutFromNowTabButton : EditorMenuItem(
        1355239486,
        true,
        R.drawable.btn_common_tab_from,
        StuckyiApplication.appContext.getString(R.string.cut_from_now_btn)
    )

    class CutUntilNowTabButton : EditorMenuItem(
        -620976488,
        true,
        R.drawable.btn_common_tab_until,
        StuckyiApplication.appContext.getString(R.string.cut_until_now_btn)
    )

    class SplitTabButton : EditorMenuItem(
        -2117545795, true, R.drawable.btn_common_tab_split,
        StuckyiApplication.appContext.getString(R.string.split_btn)
    )

    class SplitAltButton : EditorMenuItem(
        1185636978, true, R.drawable.btn_common_tab_split,
        StuckyiApplication.appContext.getString(R.string.split_btn)
    )

    /**
     * This has the same icon and name as ReversePlayTabButton, and only the id differs.
     */
    class ReversePlayButton : EditorMenuItem(
        1099846370,
        true,
        R.drawable.btn_common_tab_reverse,
        StuckyiApplication.appContext.getString(R.string.reverse_play_btn)
    )

    class ReversePlayTabButton : EditorMenuItem(
        37495866,
        true,
        R.drawable.btn_common_tab_reverse,
        StuckyiApplication.appContext.getString(R.string.reverse_play_btn)
    )

    /**
     * This is the only one of the three copy entries that is not expandable. CopyExpandableButton
     * and CopyTabButton override isExpandable to true while keeping the same icon and name.
     */
    class CopyButton : EditorMenuItem(
        3059573, true, R.drawable.btn_common_tab_copy,
        StuckyiApplication.appContext.getString(R.string.copy_btn)
    )

    class CopyExpandableButton : EditorMenuItem(
        -377873123, true, R.drawable.btn_common_tab_copy,
        StuckyiApplication.appContext.getString(R.string.copy_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class ReplaceButton : EditorMenuItem(
        32146444, true, R.drawable.btn_common_tab_replace,
        StuckyiApplication.appContext.getString(R.string.replace_btn)
    )

    /**
     * DeleteButton, DeleteTabButton and DeleteAltButton share the same drawable and string and
     * differ only in id.
     */
    class DeleteButton : EditorMenuItem(
        -1335458389, true, R.drawable.btn_common_tab_del,
        StuckyiApplication.appContext.getString(R.string.delete_btn)
    )

    class DeleteTabButton : EditorMenuItem(
        1955408211, true, R.drawable.btn_common_tab_del,
        StuckyiApplication.appContext.getString(R.string.delete_btn)
    )

    class CopyTabButton : EditorMenuItem(
        -484427406,
        true,
        R.drawable.btn_common_tab_copy,
        StuckyiApplication.appContext.getString(R.string.copy_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class DeleteAltButton : EditorMenuItem(
        -1659009944, true, R.drawable.btn_common_tab_del,
        StuckyiApplication.appContext.getString(R.string.delete_btn)
    )

    class SpeedButton : EditorMenuItem(
        784877214, true, R.drawable.btn_common_tab_speed,
        StuckyiApplication.appContext.getString(R.string.speed_btn)
    )

    class VoiceChangerButton : EditorMenuItem(
        -1693083636,
        true,
        R.drawable.btn_music_voicechanger,
        StuckyiApplication.appContext.getString(R.string.voicechanger_btn)
    )

    /**
     * The id is the same fixed literal whatever type is passed, so two instances built with
     * different types carry equal ids.
     */
    class VoiceChangerTypeButton(type: EditorMenuType) : EditorMenuItem(
        -122943475,
        true,
        R.drawable.btn_music_voicechanger,
        StuckyiApplication.appContext.getString(R.string.voicechanger_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    /**
     * menuType is kept as a public property so code that handles the item can read it. The id does
     * not depend on menuType, so two instances built with different types carry equal ids.
     */
    class VoiceChangerMenuButton(val menuType: EditorMenuType) : EditorMenuItem(
        138057909,
        true,
        R.drawable.btn_music_voicechanger,
        StuckyiApplication.appContext.getString(R.string.voicechanger_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class BlurButton : EditorMenuItem(
        3027047, true, R.drawable.btn_common_tab_blur,
        StuckyiApplication.appContext.getString(R.string.blur_btn)
    )

    class ColorButton : EditorMenuItem(
        94842723, true, R.drawable.btn_common_tab_color,
        StuckyiApplication.appContext.getString(R.string.color_btn)
    )

    class ImageButton2 : EditorMenuItem(
        100313435, true, R.drawable.btn_common_tab_photo,
        StuckyiApplication.appContext.getString(R.string.image_btn)
    )

    class TextButton : EditorMenuItem(
        1391557769,
        true,
        R.drawable.btn_common_tab_text_add,
        StuckyiApplication.appContext.getString(R.string.text_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class StickerButton : EditorMenuItem(
        659616921,
        true,
        R.drawable.btn_common_tab_sticker_add,
        StuckyiApplication.appContext.getString(R.string.sticker_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class AutoCaptionButton : EditorMenuItem(
        -838508233,
        true,
        R.drawable.btn_common_tab_auto,
        StuckyiApplication.appContext.getString(R.string.autocaption_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    /**
     * The name is a hard-coded literal rather than a resource, so it stays the same in every
     * locale.
     */
    class GiphyButton : EditorMenuItem(
        98361695,
        true,
        R.drawable.btn_common_tab_giphy,
        "GIPHY"
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class MusicButton : EditorMenuItem(
        389930276,
        true,
        R.drawable.btn_common_tab_music_add,
        StuckyiApplication.appContext.getString(R.string.music_btn)
    )

    class SoundEffectButton : EditorMenuItem(
        1511466880,
        true,
        R.drawable.btn_common_tab_effect_add,
        StuckyiApplication.appContext.getString(R.string.sound_effect_submenu_btn)
    )

    class RecordButton : EditorMenuItem(
        -1566817936,
        true,
        R.drawable.btn_common_tab_record_add,
        StuckyiApplication.appContext.getString(R.string.record_btn)
    )

    class EffectButton : EditorMenuItem(
        -844491283, true, R.drawable.btn_common_tab_effect,
        StuckyiApplication.appContext.getString(R.string.effect_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class FaceEffectButton : EditorMenuItem(
        -1373593078, true, R.drawable.btn_common_tab_face_effect,
        StuckyiApplication.appContext.getString(R.string.faceeffect_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class MediaEditButton : EditorMenuItem(
        3108362,
        true,
        R.drawable.btn_common_tab_modify,
        StuckyiApplication.appContext.getString(R.string.media_edit_btn)
    )

    class FillButton : EditorMenuItem(
        1853826593,
        true,
        R.drawable.btn_effect_mode_fill,
        StuckyiApplication.appContext.getString(R.string.fill_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class FitButton : EditorMenuItem(
        1927298695,
        true,
        R.drawable.btn_effect_mode_fit,
        StuckyiApplication.appContext.getString(R.string.fit_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class AnimationButton : EditorMenuItem(
        1393391831,
        true,
        R.drawable.btn_text_animation,
        StuckyiApplication.appContext.getString(R.string.animation_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class FreezeButton : EditorMenuItem(
        -1266402665,
        true,
        R.drawable.common_btn_tab_freeze,
        StuckyiApplication.appContext.getString(R.string.freeze_btn)
    )

    /**
     * The name comes from the trim_toast_desc resource rather than a resource following the _btn
     * pattern used by most entries.
     */
    class TrimButton : EditorMenuItem(
        390151143,
        true,
        R.drawable.btn_music_trim,
        StuckyiApplication.appContext.getString(R.string.trim_toast_desc)
    )

    class VolumeButton : EditorMenuItem(
        -810883302,
        true,
        R.drawable.btn_common_tab_volume,
        StuckyiApplication.appContext.getString(R.string.volume_btn)
    )

    class SoundFadeButton : EditorMenuItem(
        3135100, true, R.drawable.music_btn_fade,
        StuckyiApplication.appContext.getString(R.string.sound_fade_btn)
    )

    class MarkButton : EditorMenuItem(
        3344077, true, R.drawable.btn_music_mark,
        StuckyiApplication.appContext.getString(R.string.mark_btn)
    )

    /**
     * ReplaceButton, ReplaceTabButton and ReplaceAltButton share the same drawable and string and
     * differ only in id.
     */
    class ReplaceTabButton : EditorMenuItem(
        1094496948,
        true,
        R.drawable.btn_common_tab_replace,
        StuckyiApplication.appContext.getString(R.string.replace_btn)
    )

    class ReplaceAltButton : EditorMenuItem(
        -343483421,
        true,
        R.drawable.btn_common_tab_replace,
        StuckyiApplication.appContext.getString(R.string.replace_btn)
    )

    class AdjustMainButton : EditorMenuItem(
        -914510720,
        true,
        R.drawable.btn_effect_adjustment,
        StuckyiApplication.appContext.getString(R.string.adjust_main_btn)
    )

    class PipButton : EditorMenuItem(
        382759283,
        true,
        R.drawable.btn_common_tab_pip_add,
        StuckyiApplication.appContext.getString(R.string.pip_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    /**
     * Like GiphyButton, this uses a hard-coded name that does not change with the locale.
     */
    class PipEffectButton : EditorMenuItem(
        428968456,
        true,
        R.drawable.btn_common_tab_pip_effect,
        "PIP Effect"
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class FilterButton : EditorMenuItem(
        2016374560,
        true,
        R.drawable.btn_common_tab_filter,
        StuckyiApplication.appContext.getString(R.string.filter_btn)
    )

    class MaskButton : EditorMenuItem(
        3344108, true, R.drawable.btn_common_tab_mask,
        StuckyiApplication.appContext.getString(R.string.mask_btn)
    )

    class BlendingButton : EditorMenuItem(
        -940914191,
        true,
        R.drawable.btn_common_tab_blending,
        StuckyiApplication.appContext.getString(R.string.blending_btn)
    )

    class OpacityButton : EditorMenuItem(
        -1267206133,
        true,
        R.drawable.btn_common_tab_opacity,
        StuckyiApplication.appContext.getString(R.string.opacity_btn)
    )

    class ArrangementButton : EditorMenuItem(
        -1796803324,
        true,
        R.drawable.btn_common_tab_arrange,
        StuckyiApplication.appContext.getString(R.string.arrangement_btn)
    )

    class MosaicTimelineButton : EditorMenuItem(
        1239919142,
        true,
        R.drawable.btn_common_tab_mosaic_add,
        StuckyiApplication.appContext.getString(R.string.mosaic_timeline_btn)
    )

    /**
     * This is expandable, while KeyframeDeleteButton, which uses the same name string, is not. The
     * two differ in icon and id.
     */
    class KeyframeAddButton : EditorMenuItem(
        -466757073,
        true,
        R.drawable.btn_text_keyframe_add,
        StuckyiApplication.appContext.getString(R.string.keyframe_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    class KeyframeDeleteButton : EditorMenuItem(
        -1545454279,
        true,
        R.drawable.btn_text_keyframe_del,
        StuckyiApplication.appContext.getString(R.string.keyframe_btn)
    )

    /**
     * This has the same icon and name as ChromakeyAltButton, and only the id differs.
     */
    class ChromakeyButton : EditorMenuItem(
        -1557628846,
        true,
        R.drawable.btn_common_tab_chromakey,
        StuckyiApplication.appContext.getString(R.string.chromakey_picker_desc)
    )

    class ChromakeyAltButton : EditorMenuItem(
        -28943508, true, R.drawable.btn_common_tab_chromakey,
        StuckyiApplication.appContext.getString(R.string.chromakey_picker_desc)
    )

    /**
     * The id is fixed whatever menuType is passed, and the public menuType is the only thing that
     * tells two instances apart.
     */
    class AdjustMenuButton(val menuType: EditorMenuType) : EditorMenuItem(
        5253705, true, R.drawable.btn_common_tab_adjust,
        StuckyiApplication.appContext.getString(R.string.adjust_main_btn)
    )

    /**
     * The id is the same fixed literal for every type passed in.
     */
    class AdjustTypeButton(type: EditorMenuType) : EditorMenuItem(
        1436652896, true, R.drawable.btn_common_tab_adjust,
        StuckyiApplication.appContext.getString(R.string.adjust_main_btn)
    )

    class EffectPipObjectButton : EditorMenuItem(
        1643150912, true, R.drawable.btn_effect_object,
        StuckyiApplication.appContext.getString(R.string.effect_pip_object2_desc)
    )

    class StickerImportButton : EditorMenuItem(
        -1349063699,
        true,
        R.drawable.btn_common_tab_cutoff,
        StuckyiApplication.appContext.getString(R.string.sticker_image_import_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    /**
     * Both sticker import entries are expandable and share the same icon and name. Only the id and
     * class differ.
     */
    class StickerImportAltButton : EditorMenuItem(
        1302122564,
        true,
        R.drawable.btn_common_tab_cutoff,
        StuckyiApplication.appContext.getString(R.string.sticker_image_import_btn)
    ) {
        override val isExpandable: Boolean
            get() = true
    }

    /**
     * The id is the type's own id widened to Long, so it follows the menu type rather than being a
     * fixed literal. The icon and name come from the companion lookups below. The constructor can
     * call them before the instance exists because they live on the companion. For example,
     * MEDIA_MASK yields the mask drawable and mask_btn text.
     */
    class EditorMenuButton(val menuType: EditorMenuType) : EditorMenuItem(
        menuType.id.toLong(), true, EditorMenuButton.iconFor(menuType), EditorMenuButton.labelFor(menuType)
    ) {

        companion object {
            /**
             * Maps eight menu types to localized strings, and any other type gives an empty name.
             * MEDIA_SPEED has a label case but no icon case, so it reaches the speed drawable only
             * through iconFor's fallback. Each call does a fresh getString, so it returns the text
             * for the locale current at that time.
             */
            fun labelFor(type: EditorMenuType): String = when (type) {
                EditorMenuType.MEDIA_SPEED -> StuckyiApplication.appContext.getString(R.string.speed_btn)
                EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> StuckyiApplication.appContext.getString(R.string.volume_btn)
                EditorMenuType.CANVAS_ROTATE -> StuckyiApplication.appContext.getString(R.string.rotation_btn)
                EditorMenuType.CANVAS_SCALE -> StuckyiApplication.appContext.getString(R.string.scale_btn)
                EditorMenuType.TRACK_MOTION -> StuckyiApplication.appContext.getString(R.string.animation_btn)
                EditorMenuType.CANVAS_BACKGROUND -> StuckyiApplication.appContext.getString(R.string.background_btn)
                EditorMenuType.MEDIA_MASK -> StuckyiApplication.appContext.getString(R.string.mask_btn)
                EditorMenuType.FILTER -> StuckyiApplication.appContext.getString(R.string.filter_btn)
                else -> ""
            }

            /**
             * Handles seven types explicitly, and every other type falls back to the speed
             * drawable. For example, CANVAS_ROTATE gives the rotation drawable. An unmapped type
             * gets the speed icon together with an empty name from labelFor.
             */
            fun iconFor(type: EditorMenuType): Int = when (type) {
                EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> R.drawable.btn_common_tab_volume
                EditorMenuType.CANVAS_ROTATE -> R.drawable.btn_common_tab_rotation
                EditorMenuType.CANVAS_SCALE -> R.drawable.btn_common_tab_scale
                EditorMenuType.TRACK_MOTION -> R.drawable.btn_text_animation
                EditorMenuType.CANVAS_BACKGROUND -> R.drawable.btn_common_tab_bg
                EditorMenuType.MEDIA_MASK -> R.drawable.btn_common_tab_mask
                EditorMenuType.FILTER -> R.drawable.btn_common_tab_filter
                else -> R.drawable.btn_common_tab_speed
            }
        }
    }

    /**
     * The id is the type's id plus 110999, so it differs from an EditorMenuButton built for the
     * same type; a type id of 5 gives 111004. The icon and name use the same lookups as
     * EditorMenuButton. mode is optional and defaults to null, and it is read only by the three
     * checks below.
     */
    class EditorMenuModeButton(
        val menuType: EditorMenuType,
        private val mode: EditorMenuMode? = null
    ) : EditorMenuItem(
        menuType.id.toLong() + 110999,
        true,
        EditorMenuButton.iconFor(menuType),
        EditorMenuButton.labelFor(menuType)
    ) {

        /**
         * This is recomputed on each read. It is true only for TRACK_MOTION, regardless of mode.
         */
        override val isExpandable: Boolean
            get() = menuType == EditorMenuType.TRACK_MOTION

        /**
         * Returns false when mode is null, as isEditMode does too. Use hasMode to tell a missing
         * mode apart from the other mode.
         */
        fun isMenuMode(): Boolean {
            return mode == EditorMenuMode.MENU
        }

        fun isEditMode(): Boolean {
            return mode == EditorMenuMode.EDIT
        }

        /**
         * Lets callers tell whether a mode was supplied at all, since both mode checks return
         * false for null.
         */
        fun hasMode(): Boolean {
            return mode != null
        }
    }

    /**
     * The id is the depth's number plus 115187, so a depth of 2 gives 115189. Instances at
     * different depths therefore carry different ids, and the depth is kept only through that id.
     */
    class TextTtsButton(subMenuDepth: DepthLevel) : EditorMenuItem(
        subMenuDepth.depth.toLong() + 115187,
        true,
        R.drawable.btn_common_tab_tts,
        StuckyiApplication.appContext.getString(R.string.text_tts_btn)
    ) {
        /**
         * This always returns true for every depth.
         */
        override val isExpandable: Boolean
            get() = true
    }
}
