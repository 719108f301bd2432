/*
 * Names the four share contexts, export or template crossed with global or China, and fills a
 * share Intent for them. putShareData picks its branch from shareTargetInfo.shareLayerType.
 * Exports attach shareTarget as the stream along with hashtag text, while templates send only
 * text.
 */
package com.quavetia.stuckyi.presentation.share

import android.content.Intent
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

enum class ShareType {
    EXPORT_SHARE_GLOBAL,
    EXPORT_SHARE_CHINA,
    TEMPLATE_SHARE_GLOBAL,
    TEMPLATE_SHARE_CHINA;

    fun putShareData(intent: Intent, shareTargetInfo: ShareTargetInfo) {
        when (shareTargetInfo.shareLayerType) {
            ShareType.EXPORT_SHARE_GLOBAL,
            ShareType.EXPORT_SHARE_CHINA -> {
                intent.putExtra(Intent.EXTRA_STREAM, shareTargetInfo.shareTarget)
                // A custom hashtag wins; otherwise a fixed default is used, and it differs between
                // global and China exports.
                intent.putExtra(Intent.EXTRA_TEXT, shareTargetInfo.customHashTag ?: if (shareTargetInfo.shareLayerType == ShareType.EXPORT_SHARE_GLOBAL) "#VITA" else "#VDAY")
            }
            ShareType.TEMPLATE_SHARE_GLOBAL,
            ShareType.TEMPLATE_SHARE_CHINA -> {
                val appContext = StuckyiApplication.getContext()
                // The text is the template prompt string, a newline, then the share target's
                // toString. It uses the application context, so no Activity is needed.
                val text = StringBuilder(appContext.getString(R.string.template_link_click_desc))
                    .append("\n")
                    .append(shareTargetInfo.shareTarget.toString())
                    .toString()
                intent.putExtra(Intent.EXTRA_TEXT, text)
            }
        }
    }
}
