package com.quavetia.stuckyi.presentation.setting

import androidx.annotation.StringRes
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

/**
 * The rows of the feedback screen. key is logged as the analytics type (the same values the help
 * screen's mail links use); title names the row in the mail subject and description opens the
 * mail body.
 */
enum class FeedbackType(
    val key: String,
    @StringRes private val titleRes: Int,
    @StringRes private val descriptionRes: Int = R.string.feedback_mail_body_guide_desc,
) {
    IMPORT("import", R.string.feedback_menu_import),
    EXPORT("export", R.string.feedback_menu_export),
    PROJECT_SAVE_DELETE("projectSaveDelete", R.string.feedback_menu_projectSaveDelete),
    CONTENTS_DELETE("contentsDelete", R.string.feedback_menu_contentsDelete),
    CONTENTS_NOT_SHOWN("contentsNotShown", R.string.feedback_menu_contentsNotShown),
    PLAYBACK_ERROR("playbackError", R.string.feedback_menu_playback_error),
    VIDEO_EDIT("videoEdit", R.string.feedback_menu_video_edit),
    AUDIO_EDIT("audioEdit", R.string.feedback_menu_audio_editing),
    EFFECT_EDIT("effectEdit", R.string.feedback_menu_effect_editing),
    TEXT_STICKER_EDIT("textStickerEdit", R.string.feedback_menu_text_sticker_editing),
    PIP("pip", R.string.feedback_menu_pip),
    SYNC_ERROR("syncError", R.string.feedback_menu_sync_error),
    COPYRIGHT("copyright", R.string.feedback_menu_copyright_inquiries),
    TEMPLATE_USE("templateUse", R.string.template_popup_btn, R.string.feedback_mail_templateUse_body_guide_desc),
    APP_CRASH("appCrash", R.string.feedback_menu_app_crashes),
    SUGGESTIONS("suggestions", R.string.feedback_menu_suggestions),
    OTHER("etc", R.string.feedback_menu_others);

    val title: String
        get() = StuckyiApplication.getContext().getString(titleRes)

    val description: String
        get() = StuckyiApplication.getContext().getString(descriptionRes)
}
