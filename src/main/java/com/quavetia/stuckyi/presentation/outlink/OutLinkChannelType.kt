/*
 * Lists the supported social channels, each with its icon, background color and app package name,
 * and each acting as its own OutLinkBrowser. Gson maps the lowercase JSON names through
 * SerializedName, and @Keep protects the constants from shrinking. Most channels open links
 * through DefaultBrowser, while facebook overrides this to always use the web view.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.fendezo.vitacn.R
import java.util.Locale

@Keep
enum class OutLinkChannelType(
    val iconResourceId: Int,
    val backgroundColor: String = "#ffffff",
    val packageName: String = ""
) : OutLinkBrowser {
    @SerializedName("youtube")
    youtube(R.drawable.btn_template_share_youtube_s, "#fa0000", "com.google.android.youtube"),
    @SerializedName("instagram")
    instagram(R.drawable.btn_template_share_instagram_s, "#ef0075", "com.instagram.android"),
    @SerializedName("tiktok")
    tiktok(R.drawable.btn_template_share_tiktok_s, "#222222", "com.ss.android.ugc.trill"),
    @SerializedName("twitter")
    twitter(R.drawable.btn_template_share_twitter_s, "#1da1f2", "com.twitter.android"),
    @SerializedName("facebook")
    facebook(R.drawable.btn_template_share_facebook_s, "#246bdb", "com.facebook.katana") {
        // The installed app's state is ignored here, so a facebook link always opens in
        // SimpleWebViewActivity with the name "facebook" as its title source.
        override fun browseOutLinkChannel(context: Context, outLinkChannelType: OutLinkChannelType, channelUrl: String) {
            try {
                ContextCompat.startActivity(context, getWebViewIntent(context, name, channelUrl), null)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    };

    /**
     * The outLinkChannelType argument, not this, decides which package and intents DefaultBrowser
     * uses.
     */
    override fun browseOutLinkChannel(context: Context, outLinkChannelType: OutLinkChannelType, channelUrl: String) {
        OutLinkBrowser.DefaultBrowser.browse(this, context, outLinkChannelType, channelUrl)
    }

    fun getAppLinkIntent(packageName: String, linkUrl: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            // NEW_TASK lets this start from a Context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            `package` = packageName
            data = Uri.parse(linkUrl)
        }
    }

    /**
     * The title must be non-empty, since substring(0, 1) throws on "". For example, "youtube"
     * becomes the title "Youtube".
     */
    fun getWebViewIntent(context: Context, title: String, linkUrl: String): Intent {
        return Intent(context, SimpleWebViewActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Capitalize the first letter and lowercase the rest
            putExtra("title", "${title.substring(0, 1).uppercase(Locale.getDefault())}${title.substring(1).lowercase(Locale.getDefault())}")
            // SimpleWebViewActivity reads the link under the "url" extra key.
            putExtra("url", linkUrl)
        }
    }
}
