/*
 * Defines a closed set of label values for editor actions, each carrying its display text in
 * `label`. Almost every value is a singleton object that reads its text from the app's string
 * resources through StuckyiApplication.getContext() when that object is first used, and keeps that
 * text from then on. Nested sealed classes group the values: tool buttons, effects, text,
 * stickers, picture-in-picture, mosaic, music, background and transform. Callers can match a whole
 * group with one `is` check or write exhaustive `when` branches. Many values share one resource
 * and so have identical text, so callers must tell them apart by object or type, never by `label`.
 */
package com.quavetia.stuckyi.stack

import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

/**
 * Being sealed, every subtype is declared in this file. A `when` over EditorLabel without an else
 * branch must cover each direct subtype or group, so adding an object or group here makes such
 * expressions stop compiling until they handle it. `label` is set once through the constructor and
 * cannot be reassigned.
 */
sealed class EditorLabel(val label: String) {

    /**
     * The only object that needs no string lookup, so touching it never depends on the application
     * context being ready.
     */
    object EmptyLabel : EditorLabel("")

    /**
     * Uses a fixed literal instead of a resource, so its text is the same in every locale and
     * needs no context.
     */
    object SnapshotLabel : EditorLabel("snapshot")

    /**
     * Unlike the singletons, each CustomLabel is a new instance wrapping caller-supplied text. It
     * does not override equals, so two CustomLabel built from the same string compare unequal;
     * callers can only recognise them with a type check and then read `label`.
     */
    class CustomLabel(msg: String) : EditorLabel(msg)

    /**
     * Like every resource-backed object below, the getString call runs in the object's initializer
     * on its first access, not when the file loads. StuckyiApplication.getContext() must already
     * yield a usable context at that moment, and a later configuration or locale change does not
     * update the text already stored.
     */
    object EditToastLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.edit_toast_desc)
    )

    /**
     * Groups the two volume toggle states so `is VolumeLabel` catches either one. The sealed
     * parent limits the group to exactly these two objects, so a `when` over it needs no else
     * branch.
     */
    sealed class VolumeLabel(label: String) : EditorLabel(label = label) {
        object VolumeOffLabel : VolumeLabel(
            StuckyiApplication.getContext().getString(R.string.volume_off_btn)
        )
        object VolumeOnLabel : VolumeLabel(
            StuckyiApplication.getContext().getString(R.string.volume_on_btn)
        )
    }

    object ProjectClipsLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.project_template_clips_desc)
    )

    /**
     * Labels for clip-level tools. Many reuse resources that other groups also use; for example,
     * CopyButtonLabel and CopyEffectLabel both read R.string.copy_btn. Their `label` strings are
     * therefore equal while the objects differ, and a check like `is ToolButtonLabel` separates
     * them.
     */
    sealed class ToolButtonLabel(label: String) : EditorLabel(label = label) {
        object TrimToastLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object SplitButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
        object CutFromNowLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object SpeedButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.speed_btn)
        )
        object VoiceChangerLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.voicechanger_btn)
        )
        object ReversePlayLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.reverse_play_btn)
        )
        object AnimationButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.animation_btn)
        )
        /**
         * This is a ToolButtonLabel, not a VolumeLabel, so an `is VolumeLabel` check does not
         * match it even though the wording is related.
         */
        object VolumeButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.volume_btn)
        )
        object RemoveButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object RotateButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.rotate_btn)
        )
        object CopyButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object ReplaceButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.replace_btn)
        )
        /**
         * Reads the same resource as AdjustMainEffectLabel and AdjustMainPipLabel; only the group
         * decides which handler applies.
         */
        object AdjustButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.adjust_main_btn)
        )
        object TransformButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
        object MaskButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.mask_btn)
        )
        /**
         * Shares R.string.sticker_image_import_btn with StickerImageImportPipLabel but sits in the
         * tool group rather than the PipLabel group.
         */
        object StickerImportLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.sticker_image_import_btn)
        )
        object FreezeButtonLabel : ToolButtonLabel(
            StuckyiApplication.getContext().getString(R.string.freeze_btn)
        )
    }

    /**
     * Effect group. It repeats the copy, remove, trim, move, cut and split actions with its own
     * objects, so code that handles an action per group can branch on `is EffectLabel` without
     * confusing these with the clip or overlay versions.
     */
    sealed class EffectLabel(label: String) : EditorLabel(label = label) {
        object EffectButtonLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.effect_btn)
        )
        /**
         * Reads the same resource as EffectButtonLabel, so the two have equal text and can only be
         * told apart by object identity.
         */
        object EffectDefaultLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.effect_btn)
        )
        object CopyEffectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object RemoveEffectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object TrimEffectToastLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object MoveEffectToastLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.move_toast_desc)
        )
        object CutFromNowEffectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowEffectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object SplitEffectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
        object EffectPipObjectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.effect_pip_object2_desc)
        )
        /**
         * FitLabel and FillLabel exist only in this group; no other group defines an equivalent
         * object.
         */
        object FitLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.fit_btn)
        )
        object FillLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.fill_btn)
        )
        object AdjustMainEffectLabel : EffectLabel(
            StuckyiApplication.getContext().getString(R.string.adjust_main_btn)
        )
    }

    /**
     * Text group. TextTtsLabel here and TextTtsMusicLabel in MusicLabel both read
     * R.string.text_tts_btn, but a group check matches only one of them: `is TextLabel` catches
     * the first, `is MusicLabel` the second.
     */
    sealed class TextLabel(label: String) : EditorLabel(label = label) {
        object TextButtonLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.text_btn)
        )
        object CopyTextLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object RemoveTextLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object TrimTextToastLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object MoveTextToastLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.move_toast_desc)
        )
        object TextTransformLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
        object AutocaptionLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.autocaption_btn)
        )
        object CutFromNowTextLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowTextLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object SplitTextLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
        object KeyframeTextLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.keyframe_btn)
        )
        object TextTtsLabel : TextLabel(
            StuckyiApplication.getContext().getString(R.string.text_tts_btn)
        )

    }

    /**
     * Sticker group, covering the same editing actions as the text and mosaic groups plus
     * animation and the chroma key picker.
     */
    sealed class StickerLabel(label: String) : EditorLabel(label = label) {
        object StickerButtonLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.sticker_btn)
        )
        object CopyStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object RemoveStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object TrimStickerToastLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object MoveStickerToastLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.move_toast_desc)
        )
        object TransformStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
        object AnimationStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.animation_btn)
        )
        /**
         * Shares R.string.chromakey_picker_desc with ChromakeyPickerPipLabel; the two are separate
         * objects in separate groups.
         */
        object ChromakeyPickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.chromakey_picker_desc)
        )
        object KeyframeStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.keyframe_btn)
        )
        object CutFromNowStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object SplitStickerLabel : StickerLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
    }

    /**
     * Ratio, stock, filter, change order and transition labels are direct subtypes with no group,
     * so each must be matched by itself. FilterLabel also has the same text as FilterPipLabel.
     */
    object RatioLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.ratio_btn)
    )

    object StockLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.stock_btn)
    )

    object FilterLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.filter_btn)
    )

    object ChangeOrderLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.change_order_btn)
    )

    object TransitionLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.transition_btn)
    )


    /**
     * A one-member group whose text equals StickerButtonLabel's, since both read
     * R.string.sticker_btn. It is not a StickerLabel, so `is StickerLabel` does not match it.
     */
    sealed class StickerImageLabel(label: String) : EditorLabel(label = label) {
        object StickerImageButtonLabel : StickerImageLabel(
            StuckyiApplication.getContext().getString(R.string.sticker_btn)
        )
    }

    /**
     * Picture-in-picture group, the largest one. It adds arrangement, blending and opacity, which
     * no other group has, alongside per-group copies of the shared clip tools.
     */
    sealed class PipLabel(label: String) : EditorLabel(label = label) {
        object PipButtonLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.pip_btn)
        )
        object SplitPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
        object SpeedPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.speed_btn)
        )
        object ReversePlayPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.reverse_play_btn)
        )
        object MaskPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.mask_btn)
        )
        object ChromakeyPickerPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.chromakey_picker_desc)
        )
        object VolumePipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.volume_btn)
        )
        /**
         * ArrangementPipLabel is the only object reading R.string.arrangement_btn.
         */
        object ArrangementPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.arrangement_btn)
        )
        object ReplacePipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.replace_btn)
        )
        object RotatePipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.rotate_btn)
        )
        object FilterPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.filter_btn)
        )
        object BlendingPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.blending_btn)
        )
        object AnimationPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.animation_btn)
        )
        object OpacityPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.opacity_btn)
        )
        object CopyPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object RemovePipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object TrimPipToastLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object MovePipToastLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.move_toast_desc)
        )
        object TransformPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
        object KeyframePipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.keyframe_btn)
        )
        object AdjustMainPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.adjust_main_btn)
        )
        object CutFromNowPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object StickerImageImportPipLabel : PipLabel(
            StuckyiApplication.getContext().getString(R.string.sticker_image_import_btn)
        )
    }

    /**
     * Mosaic group, following the same action pattern as the sticker and text groups: keyframe,
     * copy, remove, trim, move, transform, cut and split.
     */
    sealed class MosaicLabel(label: String) : EditorLabel(label = label) {
        object MosaicButtonLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.mosaic_btn)
        )
        object KeyframeMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.keyframe_btn)
        )
        object CopyMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object RemoveMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object TrimMosaicToastLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object MoveMosaicToastLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.move_toast_desc)
        )
        object TransformMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
        object CutFromNowMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object SplitMosaicLabel : MosaicLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
    }

    /**
     * Music group. It includes mark, sound fade and record entries that no other group defines.
     */
    sealed class MusicLabel(label: String) : EditorLabel(label = label) {
        object MusicButtonLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.music_btn)
        )
        object VolumeMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.volume_btn)
        )
        object MarkMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.mark_btn)
        )
        object CopyMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.copy_btn)
        )
        object RemoveMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.remove_btn)
        )
        object TrimMusicToastLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.trim_toast_desc)
        )
        object MoveMusicToastLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.move_toast_desc)
        )
        object SoundFadeLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.sound_fade_btn)
        )
        object VoiceChangerMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.voicechanger_btn)
        )
        object RecordLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.record_btn)
        )
        /**
         * Reads the same R.string.record_btn as RecordLabel just above, so the two carry identical
         * text and differ only as objects.
         */
        object RecordButtonLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.record_btn)
        )
        object CutFromNowMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.cut_from_now_btn)
        )
        object CutUntilNowMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.cut_until_now_btn)
        )
        object SplitMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.split_btn)
        )
        object SpeedMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.speed_btn)
        )
        object TextTtsMusicLabel : MusicLabel(
            StuckyiApplication.getContext().getString(R.string.text_tts_btn)
        )

    }

    /**
     * Background group with two members; TransformBackgroundLabel shares R.string.transform_btn
     * with the other transform labels.
     */
    sealed class BackgroundLabel(label: String) : EditorLabel(label = label) {

        object BackgroundButtonLabel : BackgroundLabel(
            StuckyiApplication.getContext().getString(R.string.background_btn)
        )
        object TransformBackgroundLabel : BackgroundLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
    }

    /**
     * Another one-member group whose text matches every other transform label. Keeping it in its
     * own sealed class lets `is TransformBaseLabel` pick it out without matching
     * TransformButtonLabel or TransformPipLabel.
     */
    sealed class TransformBaseLabel(label: String) : EditorLabel(label = label) {
        object TransformSimpleLabel : TransformBaseLabel(
            StuckyiApplication.getContext().getString(R.string.transform_btn)
        )
    }

    /**
     * StyleLabel and ProjectCoverLabel are standalone direct subtypes like RatioLabel, each read
     * from its own resource on first access.
     */
    object StyleLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.style_btn)
    )

    object ProjectCoverLabel : EditorLabel(
        StuckyiApplication.getContext().getString(R.string.project_cover_btn)
    )
}
