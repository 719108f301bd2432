/*
 * Defines every editor menu as a constant carrying a numeric id, a trimmable flag and a statistics
 * name, and makes each one Parcelable by its constant name. Two member properties derive a display
 * order and default visibility from the constant. The companion object classifies menus (audio,
 * editable, canvas tool) and builds localized button labels and error texts. Those texts are read
 * from StuckyiApplication.instance's string resources at call time, so the application instance
 * must exist before any label or message is requested.
 */
package com.quavetia.stuckyi.presentation.editor

import android.os.Parcel
import android.os.Parcelable
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

/**
 * The id values skip 25 and 26, so id is not the ordinal. statName is not unique: STICKER and
 * B612_STICKER both report "sticker", and EFFECT and EFFECT_LAYER both report "effect", so a
 * statName cannot be mapped back to one constant.
 */
enum class EditorMenuType(val id: Int, val trimmable: Boolean, val statName: String) : Parcelable {
    NONE(-1, false, "none"),
    MEDIA_TRIM(0, true, "edit"),
    MEDIA_SPEED(1, false, "speed"),
    CANVAS_SCALE(2, false, "scale"),
    CANVAS_ROTATE(3, false, "rotation"),
    CANVAS_BACKGROUND(4, false, "bg"),
    TEXT(5, true, "text"),
    STICKER(6, true, "sticker"),
    SOUND(7, true, "music"),
    RATIO(8, false, "ratio"),
    TEMPLATE(9, false, "template"),
    B612_STICKER(10, false, "sticker"),
    MEDIA_AUDIO_AMPLIFICATION(11, false, "volume"),
    EFFECT(12, true, "effect"),
    TRANSITION(13, false, "transition"),
    RECORD(14, true, "record"),
    ORDER(15, false, "order"),
    AUTO_CAPTION(16, false, "autocaption"),
    FILTER(17, false, "filter"),
    PIP(18, true, "pip"),
    GIPHY(19, true, "giphy"),
    STOCK(20, false, "stock"),
    TRACK_MOTION(21, false, "motion"),
    MOSAIC(22, true, "mosaic"),
    CUSTOM_FILTER(23, false, "adjust"),
    VOICE_CHANGE(24, false, "voicechange"),
    STYLE(27, false, "style"),
    AUDIO_SPEED(28, false, "audiospeed"),
    EFFECT_LAYER(29, false, "effect"),
    MEDIA_MASK(30, false, "mediamask"),
    CUTOFF(31, false, "cutoff"),
    FAVORITE(32, false, "favorite"),
    COVER(33, false, "cover"),
    DEBUG(34, false, "debug")
    ;

    /**
     * Rebuilds a constant from the name written by writeToParcel. valueOf throws
     * IllegalArgumentException for a name no constant has, and the !! throws if the parcel holds a
     * null string.
     */
    class ParcelCreator : Parcelable.Creator<EditorMenuType> {
        override fun createFromParcel(parcel: Parcel): EditorMenuType {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<EditorMenuType?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * Only the constant name is written, not id or ordinal. Reordering constants or changing ids
     * keeps parcels readable, but renaming a constant makes existing parcels fail in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    // Ordering index of the menu; -1 for menus that have none.
    val sortIndex: Int
        get() {
            // This order is separate from id: MEDIA_SPEED has id 1 but sorts 13th, and RATIO (id
            // 8) sorts second. DEBUG's 2000 keeps it after every ranked menu. Any constant not
            // listed falls to -1.
            return when (this) {
                MEDIA_TRIM -> 0
                RATIO -> 1
                EFFECT -> 2
                SOUND -> 3
                TEXT -> 4
                PIP -> 5
                STOCK -> 6
                STICKER -> 7
                MOSAIC -> 8
                FILTER -> 9
                CUSTOM_FILTER -> 10
                MEDIA_AUDIO_AMPLIFICATION -> 11
                CANVAS_BACKGROUND -> 12
                MEDIA_SPEED -> 13
                CANVAS_SCALE -> 14
                CANVAS_ROTATE -> 15
                ORDER -> 16
                STYLE -> 17
                FAVORITE -> 18
                DEBUG -> 2000
                else -> -1
            }
        }

    /**
     * This set differs from the ranked set in sortIndex. NONE, TRANSITION and COVER are visible by
     * default but still get sortIndex -1.
     */
    val isDefaultVisible: Boolean
        get() = when (this) {
            MEDIA_TRIM,
            RATIO,
            EFFECT,
            SOUND,
            TEXT,
            PIP,
            STICKER,
            MOSAIC,
            FILTER,
            CUSTOM_FILTER,
            CANVAS_BACKGROUND,
            STYLE,
            FAVORITE,
            NONE,
            TRANSITION,
            COVER -> true

            else -> false
        }

    companion object {
        /** Whether [type] is a menu of the project's sound (music, recording, audio speed, clip volume). */
        fun isAudioMenu(type: EditorMenuType?): Boolean =
            type == SOUND || type == RECORD || type == AUDIO_SPEED || type == MEDIA_AUDIO_AMPLIFICATION

        /**
         * The getter resolves the string again on every read, so the text follows the current
         * locale resources.
         */
        val cropErrorMessage: String
            get() = StuckyiApplication.instance.getString(R.string.edit_crop_error_desc)

        /**
         * FAVORITE skips formatting and returns its own message. Every other type fills the single
         * placeholder of error_add_contents_desc with a button label.
         */
        fun getAddContentsErrorMessage(type: EditorMenuType): String {
            if (type == FAVORITE) {
                return StuckyiApplication.instance
                    .getString(R.string.project_favorite_item_apply_error_toast_desc)
            }

            // AUTO_CAPTION borrows the TEXT label here, so caption errors name the text button.
            // getLowNumberErrorMessage instead uses AUTO_CAPTION's own label.
            val buttonLabel = if (type == AUTO_CAPTION) {
                getButtonLabel(TEXT)
            } else {
                getButtonLabel(type)
            }

            return String.format(StuckyiApplication.instance.getString(R.string.error_add_contents_desc), buttonLabel)
        }

        fun getLowNumberErrorMessage(type: EditorMenuType): String? {
            // The number shown is the track's maxHierarchy plus one. For example, a maxHierarchy
            // of 4 would display 5. TEXT, AUTO_CAPTION and STICKER all share the Decoration limit.
            val contentHierarchy: Int? = when (type) {
                TEXT, AUTO_CAPTION -> {
                    TrimType.Decoration.maxHierarchy + 1
                }

                STICKER -> {
                    TrimType.Decoration.maxHierarchy + 1
                }

                EFFECT -> {
                    TrimType.Effect.maxHierarchy + 1
                }

                PIP -> {
                    TrimType.Pip.maxHierarchy + 1
                }

                else -> null
            }

            // A null hierarchy means the type has no layer limit, and the function returns null
            // instead of a message. Callers must handle that null.
            return contentHierarchy?.let {
                String.format(
                    StuckyiApplication.instance.getString(R.string.error_low_number_desc),
                    getButtonLabel(type),
                    it,
                )
            }
        }

        val keyframeErrorMessage: String
            get() = StuckyiApplication.instance.getString(R.string.sticker_animation_keyframe_error_desc)

        val voiceChangerUnavailableMessage: String
            get() = StuckyiApplication.instance.getString(R.string.voicechanger_unavailable_video_error_toast_desc)

        /**
         * Eleven constants return false: NONE, TEMPLATE, B612_STICKER, ORDER, STOCK, TRACK_MOTION,
         * CUSTOM_FILTER, VOICE_CHANGE, AUDIO_SPEED, EFFECT_LAYER and CUTOFF. CUSTOM_FILTER is
         * visible by default in isDefaultVisible yet is not editable here.
         */
        fun isEditable(type: EditorMenuType): Boolean = when (type) {
            MEDIA_TRIM,
            MEDIA_SPEED,
            TRANSITION,
            MEDIA_AUDIO_AMPLIFICATION,
            CANVAS_SCALE,
            CANVAS_ROTATE,
            CANVAS_BACKGROUND,
            TEXT,
            STICKER,
            SOUND,
            RATIO,
            EFFECT,
            RECORD,
            AUTO_CAPTION,
            FILTER,
            PIP,
            GIPHY,
            MOSAIC,
            STYLE,
            MEDIA_MASK,
            FAVORITE,
            COVER,
            DEBUG -> true

            else -> false
        }

        /**
         * Most labels come from resources. NONE, GIPHY, STOCK, FAVORITE, COVER and DEBUG return
         * fixed text that is never localized. Some constants share a resource: STICKER with
         * B612_STICKER, and MEDIA_SPEED with AUDIO_SPEED.
         */
        fun getButtonLabel(type: EditorMenuType): String = when (type) {
            NONE -> "NONE"
            MEDIA_TRIM -> StuckyiApplication.instance.getString(R.string.media_edit_btn)
            MEDIA_SPEED -> StuckyiApplication.instance.getString(R.string.speed_btn)
            TRANSITION -> StuckyiApplication.instance.getString(R.string.transition_btn)
            MEDIA_AUDIO_AMPLIFICATION -> StuckyiApplication.instance.getString(R.string.volume_btn)
            CANVAS_SCALE -> StuckyiApplication.instance.getString(R.string.scale_btn)
            CANVAS_ROTATE -> StuckyiApplication.instance.getString(R.string.rotation_btn)
            CANVAS_BACKGROUND -> StuckyiApplication.instance.getString(R.string.background_btn)
            TEXT -> StuckyiApplication.instance.getString(R.string.text_btn)
            STICKER -> StuckyiApplication.instance.getString(R.string.sticker_btn)
            SOUND -> StuckyiApplication.instance.getString(R.string.music_btn)
            RATIO -> StuckyiApplication.instance.getString(R.string.ratio_btn)
            TEMPLATE -> StuckyiApplication.instance.getString(R.string.template_btn)
            B612_STICKER -> StuckyiApplication.instance.getString(R.string.sticker_btn)
            EFFECT -> StuckyiApplication.instance.getString(R.string.effect_btn)
            RECORD -> StuckyiApplication.instance.getString(R.string.record_btn)
            AUTO_CAPTION -> StuckyiApplication.instance.getString(R.string.autocaption_btn)
            ORDER -> StuckyiApplication.instance.getString(R.string.change_order_btn)
            FILTER -> StuckyiApplication.instance.getString(R.string.filter_btn)
            PIP -> StuckyiApplication.instance.getString(R.string.pip_btn)
            GIPHY -> "GIPHY"
            STOCK -> "STOCK"
            TRACK_MOTION -> StuckyiApplication.instance.getString(R.string.animation_btn)
            MOSAIC -> StuckyiApplication.instance.getString(R.string.mosaic_btn)
            CUSTOM_FILTER -> StuckyiApplication.instance.getString(R.string.adjust_main_btn)
            STYLE -> StuckyiApplication.instance.getString(R.string.style_btn)
            AUDIO_SPEED -> StuckyiApplication.instance.getString(R.string.speed_btn)
            MEDIA_MASK -> StuckyiApplication.instance.getString(R.string.mask_btn)
            CUTOFF -> StuckyiApplication.instance.getString(R.string.sticker_image_import_btn)
            FAVORITE -> "Favorite"
            COVER -> "COVER"
            DEBUG -> "DEBUG"
            else -> " "
        }

        /**
         * MEDIA_MASK counts as a canvas tool together with the three CANVAS_ constants. Every
         * other type, NONE included, returns false.
         */
        fun isCanvasTool(type: EditorMenuType): Boolean {
            return when (type) {
                CANVAS_SCALE,
                CANVAS_ROTATE,
                CANVAS_BACKGROUND,
                MEDIA_MASK,
                -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EditorMenuType> = ParcelCreator()
    }
}
