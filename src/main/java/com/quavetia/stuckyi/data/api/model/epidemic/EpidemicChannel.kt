/*
 * Describes one account link a user supplies: a URL plus the platform it belongs to. The nested
 * Platform enum bundles, for each platform, the drawable and strings a screen shows, a hint URL, a
 * preference key and a short stat label. Callers can therefore read everything about a platform
 * from its enum constant. Both fields of the link are nullable, so code reading one must check
 * each before use.
 */
package com.quavetia.stuckyi.data.api.model.epidemic

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class EpidemicChannel(
    val url: String? = null,
    val platform: Platform? = null
) : Serializable {
    /**
     * Constructor order is icon, display name, description string, URL hint, preference key and
     * stat label; each constant passes all six in that order, since none has a default.
     */
    @Keep
    enum class Platform(
        val iconRes: Int,
        val nameRes: Int,
        val indexNameRes: Int,
        val urlHint: String,
        val prefKey: String,
        val stat: String
    ) {
        @SerializedName("YOUTUBE")
        YOUTUBE(
            com.fendezo.vitacn.R.drawable.btn_template_share_youtube,
            com.fendezo.vitacn.R.string.export_share_youtube_btn,
            com.fendezo.vitacn.R.string.epidemic_account_input_channel_youtube_desc,
            "https://www.youtube.com/channel/…",
            "epidemicAccountYoutube",
            "youtube"
        ),

        @SerializedName("INSTAGRAM")
        INSTAGRAM(
            com.fendezo.vitacn.R.drawable.btn_template_share_instagram,
            com.fendezo.vitacn.R.string.export_share_instagram_btn,
            com.fendezo.vitacn.R.string.epidemic_account_input_default_profile_desc,
            "https://www.instagram.com/…",
            "epidemicAccountInstagram",
            "instagram"
        ),

        /**
         * INSTAGRAM, FACEBOOK and TWITTER share the same default profile description string, while
         * YOUTUBE and TWITCH each use a channel description.
         */
        @SerializedName("FACEBOOK")
        FACEBOOK(
            com.fendezo.vitacn.R.drawable.btn_template_share_facebook,
            com.fendezo.vitacn.R.string.export_share_facebook_btn,
            com.fendezo.vitacn.R.string.epidemic_account_input_default_profile_desc,
            "https://www.facebook.com/…",
            "epidemicAccountFacebook",
            "facebook"
        ),

        @SerializedName("TWITTER")
        TWITTER(
            com.fendezo.vitacn.R.drawable.btn_template_share_twitter,
            com.fendezo.vitacn.R.string.sns_name_twitter_btn,
            com.fendezo.vitacn.R.string.epidemic_account_input_default_profile_desc,
            "https://twitter.com/…",
            "epidemicAccountTwitter",
            "twitter"
        ),

        @SerializedName("TWITCH")
        TWITCH(
            com.fendezo.vitacn.R.drawable.btn_epidemic_twitch,
            com.fendezo.vitacn.R.string.sns_name_twitch_btn,
            com.fendezo.vitacn.R.string.epidemic_account_input_default_channel_desc,
            "https://www.twitch.tv/…",
            "epidemicAccountTwitch",
            "twitch"
        ),

        /**
         * OTHER's stat label is "etc", not its lowercase constant name as with the others, so code
         * that derives the label from name() would not match.
         */
        @SerializedName("OTHER")
        OTHER(
            com.fendezo.vitacn.R.drawable.btn_epidemic_more,
            com.fendezo.vitacn.R.string.feedback_menu_others,
            com.fendezo.vitacn.R.string.others_url_desc,
            "https://…",
            "epidemicAccountOthers",
            "etc"
        )
    }
}
