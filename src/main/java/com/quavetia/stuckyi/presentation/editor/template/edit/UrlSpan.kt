/*
 * Clickable text span that opens its url on tap and draws the link in a fixed color. A host naming
 * an out-link channel goes to that channel's handler. Any other host opens in the in-app web view,
 * with the host as the title.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.presentation.outlink.OutLinkChannelType
import java.net.URL

class UrlSpan(
    private val url: String,
    private val fragment: TemplateFragment
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A host that is null or empty makes the click do nothing, and the URL constructor throws
        // on a string it cannot parse. The first enum constant, in declaration order, whose exact
        // name appears inside the host wins.
        URL(url).host?.takeIf { it.isNotEmpty() }?.also { host ->
            // Known out-link channels are opened by their own handler, anything else in the in-app web view
            OutLinkChannelType.values().find { host.contains(it.name) }?.also { type ->
                type.browseOutLinkChannel(fragment.activity!!, type, url)
            } ?: run {
                val intent = Intent(fragment.context, SimpleWebViewActivity::class.java).apply {
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not
                    // an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("title", host)
                    putExtra("url", url)
                }
                // If no activity handles the intent, the stack trace is printed and the tap has no
                // other effect.
                try {
                    ContextCompat.startActivity(fragment.activity!!, intent, null)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Without a call to super, only the color is set, so ClickableSpan's default underline and
     * link color are not applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#8bacff")
    }
}
