/*
 * Shows a creator's info text as a full-width item in a staggered grid, cuts long text to six
 * lines behind a read-more button, and opens its links in an in-app web view. bind sets the text
 * and queues checkLineOverflow on the text view, so the check runs only once the line count is
 * known. That check either calls truncateInfo or hides the button. Tapping the button calls
 * expandCreatorInfo, which lifts the line limit. replaceUrlSpans runs right after the text is set
 * and swaps each link span for a WebLinkSpan.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.BaseViewHolder2
import unnamed.ListItemModel

class CreatorInfoViewHolder(itemView: View) :
    BaseViewHolder2<ListItemModel.EditorProfileItem>(itemView) {
    /**
     * Wraps one URLSpan and, when tapped, opens its URL in SimpleWebViewActivity instead of the
     * default link handler.
     */
    class WebLinkSpan(private val span: URLSpan) : ClickableSpan() {
        override fun onClick(view: View) {
            val intent = Intent(view.context, SimpleWebViewActivity::class.java)

            // NEW_TASK lets the start work even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("isHorizontalTransition", true)
            intent.putExtra("url", span.url)

            // If no activity resolves, the stack trace is printed and the tap does nothing.
            try {
                ContextCompat.startActivity(view.context, intent, null)
            } catch (exception: ActivityNotFoundException) {
                exception.printStackTrace()
            }
        }
    }

    init {
        itemView.findViewById<TextView>(ViewIds.read_more).setOnClickListener(::expandCreatorInfo)
    }

    private fun expandCreatorInfo(v: View) {
        with(itemView) {
            findViewById<TextView>(ViewIds.creator_info)
                .maxLines = Integer.MAX_VALUE

            findViewById<TextView>(ViewIds.read_more)
                .setGone()
        }
    }

    private fun checkLineOverflow(parent: View, holder: CreatorInfoViewHolder) {
        with(parent) {
            // Only the six-line limit that truncateInfo sets leads to truncation. After
            // expandCreatorInfo sets MAX_VALUE, this check takes the else branch and the button
            // stays hidden. Six or more laid-out lines trigger truncation.
            if (findViewById<TextView>(ViewIds.creator_info).maxLines == 6 && findViewById<TextView>(ViewIds.creator_info).lineCount >= findViewById<TextView>(ViewIds.creator_info).maxLines)
                holder.truncateInfo(parent)
            else findViewById<TextView>(ViewIds.read_more).setGone()
        }
    }

    // Swaps URL spans for spans that open the link in the in-app web view.
    private fun replaceUrlSpans(textView: TextView, res: Resources) {
        val contentText = textView.text
        if (contentText.isNullOrEmpty()) return

        // Copies the text into a mutable builder so each span can be replaced over the same range
        // with the same flags.
        val spannableString = SpannableStringBuilder(contentText)
        val urlSpans = spannableString.getSpans(0, contentText.length, URLSpan::class.java)

        if (urlSpans.isNullOrEmpty()) return

        urlSpans.forEach { span ->
            val start = spannableString.getSpanStart(span)
            val end = spannableString.getSpanEnd(span)
            val flags = spannableString.getSpanFlags(span)
            spannableString.setSpan(WebLinkSpan(span), start, end, flags)
            // Removing the original span stops the default URL handling from firing alongside
            // WebLinkSpan.
            spannableString.removeSpan(span)
            textView.text = spannableString
            textView.run {
                highlightColor = Color.TRANSPARENT
                setLinkTextColor(res.getColor(R.color.white, null))
            }
        }
    }

    private fun truncateInfo(view: View) {
        with(view) {
            val lineCount = 5
            // This is the character offset where the sixth line (index 5) visibly ends. For
            // example, if the text is 300 characters and the sixth line ends at 240, the text is
            // cut to six lines and the button shows. If it ends at 300, everything fits and the
            // text is fully expanded.
            val maxLine = findViewById<TextView>(ViewIds.creator_info).layout.getLineVisibleEnd(
                lineCount
            )

            if (findViewById<TextView>(ViewIds.creator_info).text.length <= maxLine) {
                findViewById<TextView>(ViewIds.creator_info)
                    .maxLines = Integer.MAX_VALUE

                findViewById<TextView>(ViewIds.read_more)
                    .setGone()
            } else {
                findViewById<TextView>(ViewIds.creator_info)
                    .maxLines = (lineCount + 1)

                findViewById<TextView>(ViewIds.read_more)
                    .show()

                val ellipsis: String = resources.getString(R.string.more_btn)
                // The button label is three dots followed by the localized more text.
                val text = "..." + ellipsis
                findViewById<TextView>(ViewIds.read_more).text = text
            }
        }
    }

    override fun bind(
        data: ListItemModel.EditorProfileItem, requestManager: RequestManager, animate: Boolean
    ) {
        (itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true

        if (data.user.info.isNullOrEmpty()) {
            itemView.findViewById<TextView>(ViewIds.creator_info).setGone()
        } else {
            itemView.findViewById<TextView>(ViewIds.creator_info).show()
            itemView.findViewById<TextView>(ViewIds.creator_info).text = data.user.info
            // lineCount is only valid after the new text has been laid out, so the overflow check
            // is posted to run later.
            itemView.findViewById<TextView>(ViewIds.creator_info)
                .post {
                    checkLineOverflow(itemView, this)
                }

            replaceUrlSpans(itemView.findViewById(ViewIds.creator_info), itemView.resources)
        }
    }

    companion object {
        fun create(parent: ViewGroup) =
            LayoutInflater.from(parent.context).inflate(R.layout.vh_editor_profile, parent, false)
                .run {
                    CreatorInfoViewHolder(this)
                }
    }
}
