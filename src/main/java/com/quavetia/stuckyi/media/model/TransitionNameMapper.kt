/*
 * Converts between transition models and short built-in ID names, with built-in transitions
 * recognised by a "local_" prefix on a sticker extension's hashtag. fromView strips that prefix
 * and hands the remainder to fromName, which maps each known name to a TransitionType and builds a
 * model through TransitionModel.fromTypeAndView. toName goes the other way, resolving a LOCAL
 * model's type from its name string read through the application context. The two when tables must
 * be kept in step, or a name written by toName will not convert back. Missing hashtags,
 * non-prefixed hashtags, non-local models and unknown names all give null.
 */
package com.quavetia.stuckyi.media.model

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.StickerExtension
import com.quavetia.stuckyi.data.api.model.StickerV2View

object TransitionNameMapper {
    /**
     * Marks a hashtag as a built-in transition; isLocal and fromView both test for it, and
     * fromView strips it before the name lookup.
     */
    private const val LOCAL_PREFIX = "local_"

    /**
     * 是否為內建轉場
     */
    fun isLocal(extension: StickerExtension?) = extension?.hashtag.orEmpty().startsWith(LOCAL_PREFIX)

    /**
     * 內建 ID 名轉換成 [TransitionModel]
     */
    fun StickerV2View?.fromView(): TransitionModel? {
        // A null receiver, a null extension or a null hashtag all end here with null, so a view
        // without a hashtag is never treated as a transition.
        val hashtag = this?.extension?.hashtag ?: return null
        // Hashtags without the prefix are not built-in transitions and yield null, which agrees
        // with isLocal.
        if (!hashtag.startsWith(LOCAL_PREFIX)) return null
        // replace removes every occurrence of the prefix, not only the leading one: "local_zoom"
        // becomes "zoom", which fromName maps to ZOOM with this view attached and size left null.
        return fromName(hashtag.replace(LOCAL_PREFIX, ""), this)
    }

    /**
     * 將 [TransitionModel] 對應的轉場名稱轉換成內建的 ID 名稱
     * @param model 要轉換的 model
     */
    fun toName(model: TransitionModel): String? {
        // Only LOCAL models have a built-in ID; other resource types return null before any name
        // lookup.
        if (model.resourceType != TransitionResourceType.LOCAL) return null
        // The type is recovered from the model's display name string, resolved through the
        // application context and passed to TransitionType.fromResourceName; if that string
        // matches no type the result is null.
        val type = TransitionTrim.TransitionType.fromResourceName(model.getNameString(StuckyiApplication.appContext())) ?: return null

        // Each name here must equal the matching branch string in fromName, e.g. ZOOM_BLUR ->
        // "zoomBlur" -> ZOOM_BLUR; casing differs between entries ("zoomBlur" and "curlPage"
        // against "gridflip" and "heartup"), so copy the strings exactly.
        return when (type) {
            TransitionTrim.TransitionType.DISSOLVE -> "crossDissolve"
            TransitionTrim.TransitionType.FADE_IN_OUT_WHITE -> "white"
            TransitionTrim.TransitionType.FADE_IN_OUT_BLACK -> "black"
            TransitionTrim.TransitionType.RIGHT_PHASING -> "right"
            TransitionTrim.TransitionType.LEFT_PHASING -> "left"
            TransitionTrim.TransitionType.UP_PHASING -> "up"
            TransitionTrim.TransitionType.DOWN_PHASING -> "down"
            TransitionTrim.TransitionType.PIXELLATE -> "pixellate"
            TransitionTrim.TransitionType.ZOOM_BLUR -> "zoomBlur"
            TransitionTrim.TransitionType.ZOOM -> "zoom"
            TransitionTrim.TransitionType.SLICE -> "slice"
            TransitionTrim.TransitionType.DUST -> "dust"
            TransitionTrim.TransitionType.ANGULAR -> "angular"
            TransitionTrim.TransitionType.CIRCLE -> "circle"
            TransitionTrim.TransitionType.DREAMY -> "dreamy"
            TransitionTrim.TransitionType.ROTATE -> "rotate"
            TransitionTrim.TransitionType.WAVE -> "wave"
            TransitionTrim.TransitionType.WIPE -> "wipe"
            TransitionTrim.TransitionType.WATER_DROP -> "waterdrop"
            TransitionTrim.TransitionType.CURL_PAGE -> "curlPage"
            TransitionTrim.TransitionType.BURNING -> "burning"
            TransitionTrim.TransitionType.CUBE -> "cube"
            TransitionTrim.TransitionType.DOORWAY -> "doorway"
            TransitionTrim.TransitionType.DOTS -> "dots"
            TransitionTrim.TransitionType.GRID_FLIP -> "gridflip"
            TransitionTrim.TransitionType.MORPH -> "morph"
            TransitionTrim.TransitionType.SQUARE -> "square"
            TransitionTrim.TransitionType.SQUEEZE -> "squeeze"
            TransitionTrim.TransitionType.HEART_UP -> "heartup"
            TransitionTrim.TransitionType.FADE -> "fade"
            TransitionTrim.TransitionType.NONE -> "none"
        }
    }

    /**
     * 從內建的 ID 名稱轉換成 [TransitionModel]
     * @param name ID 名稱
     */
    fun fromName(name: String, stickerView: StickerV2View? = null, size: Long? = null): TransitionModel? {
        // Matching is exact and case-sensitive, so "ZoomBlur" or "zoomblur" falls to else and
        // returns null; stickerView and size are passed through unchanged to
        // TransitionModel.fromTypeAndView.
        return when (name) {
            "crossDissolve" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.DISSOLVE, stickerView, size)
            "white" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.FADE_IN_OUT_WHITE, stickerView, size)
            "black" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.FADE_IN_OUT_BLACK, stickerView, size)
            "right" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.RIGHT_PHASING, stickerView, size)
            "left" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.LEFT_PHASING, stickerView, size)
            "up" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.UP_PHASING, stickerView, size)
            "down" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.DOWN_PHASING, stickerView, size)
            "pixellate" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.PIXELLATE, stickerView, size)
            "zoomBlur" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.ZOOM_BLUR, stickerView, size)
            "zoom" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.ZOOM, stickerView, size)
            "slice" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.SLICE, stickerView, size)
            "dust" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.DUST, stickerView, size)
            "angular" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.ANGULAR, stickerView, size)
            "circle" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.CIRCLE, stickerView, size)
            "dreamy" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.DREAMY, stickerView, size)
            "rotate" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.ROTATE, stickerView, size)
            "wave" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.WAVE, stickerView, size)
            "wipe" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.WIPE, stickerView, size)
            "waterdrop" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.WATER_DROP, stickerView, size)
            "curlPage" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.CURL_PAGE, stickerView, size)
            "burning" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.BURNING, stickerView, size)
            "cube" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.CUBE, stickerView, size)
            "doorway" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.DOORWAY, stickerView, size)
            "dots" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.DOTS, stickerView, size)
            "gridflip" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.GRID_FLIP, stickerView, size)
            "morph" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.MORPH, stickerView, size)
            "square" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.SQUARE, stickerView, size)
            "squeeze" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.SQUEEZE, stickerView, size)
            "heartup" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.HEART_UP, stickerView, size)
            "fade" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.FADE, stickerView, size)
            "none" -> TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.NONE, stickerView, size)
            else -> null
        }
    }
}
