package com.quavetia.stuckyi.presentation.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.fendezo.vitacn.R

/**
 * The apps the share chooser offers, each with the package the share intent is sent to (null for
 * the entries that are not an app: copying the link, and the system chooser for any other app).
 */
enum class ShareApp(val packageName: String?, val iconResId: Int, val title: String) : ShareTargetLauncher {
    Y_TUBE("com.google.android.youtube", R.drawable.btn_template_share_youtube, "YouTube"),
    FACEBOOK("com.facebook.katana", R.drawable.btn_template_share_facebook, "Facebook"),
    INSTAGRAM("com.instagram.android", R.drawable.btn_template_share_instagram, "Instagram"),
    TIKTOK("com.zhiliaoapp.musically", R.drawable.btn_template_share_tiktok_s, "TikTok"),
    TWITTER("com.twitter.android", R.drawable.btn_template_share_twitter, "Twitter"),
    LINE("jp.naver.line.android", android.R.drawable.ic_menu_share, "LINE"),
    KAKAO("com.kakao.talk", android.R.drawable.ic_menu_share, "KakaoTalk"),
    WHATSAPP("com.whatsapp", android.R.drawable.ic_menu_share, "WhatsApp"),
    WECHAT("com.tencent.mm", android.R.drawable.ic_menu_share, "WeChat"),
    KWAI("com.smile.gifmaker", android.R.drawable.ic_menu_share, "Kwai"),
    QQ("com.tencent.mobileqq", android.R.drawable.ic_menu_share, "QQ"),
    FACEBOOK_MSG("com.facebook.orca", android.R.drawable.ic_menu_share, "Messenger"),
    SNAPCHAT("com.snapchat.android", android.R.drawable.ic_menu_share, "Snapchat"),
    TELEGRAM("org.telegram.messenger", android.R.drawable.ic_menu_share, "Telegram"),
    COPY_LINK(null, android.R.drawable.ic_menu_save, "Copy link"),
    ETC(null, android.R.drawable.ic_menu_more, "More");

    /**
     * Copy-link puts the shared link on the clipboard; every other entry sends the share intent
     * to its app (ETC to whichever app the user picks).
     */
    fun share(activity: Activity, shareTargetInfo: ShareTargetInfo, packageName: String?) {
        if (this == COPY_LINK) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("link", shareTargetInfo.shareTarget?.toString().orEmpty()))
        } else {
            shareData(activity, shareTargetInfo, packageName)
        }
    }
}
