/*
 * Shows an alert whose message is HTML, with links routed to a caller-supplied callback instead of
 * the link's own click handling. A Params object collects texts, colours and callbacks. onCreate
 * reads it to fill the layout, parses the message and swaps each URLSpan for a ClickableSpan that
 * reports taps to linkClickListener. The positive button closes the dialog after its listener
 * runs, while the negative button and back press leave closing to their callbacks.
 */
package com.quavetia.stuckyi.common.view

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.fendezo.vitacn.R

class HtmlAlertDialog(val params: Params) : Dialog(
  params.context,
  R.style.AppTheme_Dialog_NoTitle
) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.dialog_html_alert)
    // Here isCancelable only controls closing on an outside touch; back press is handled by
    // onBackPressedAction.
    setCanceledOnTouchOutside(params.isCancelable)

    findViewById<TextView>(ViewIds.noti_title).text = params.title
    findViewById<TextView>(ViewIds.noti_description).apply {
      applyHtml(this, params.message)
    }

    findViewById<TextView>(ViewIds.noti_confirm).let {
      it.text = params.positiveText
      it.setTextColor(params.positiveTextColor)
    }
    findViewById<RoundedConstraintLayout>(ViewIds.noti_confirm_bg).let {
      it.setBackgroundColor(params.positiveBackgroundColor)
      it.setOnClickListener { positive -> onPositiveClick(positive) }
    }
    findViewById<TextView>(ViewIds.noti_disagree).let {
      it.text = params.negativeText
      it.setOnClickListener { negative -> onNegativeClick(negative) }
    }
  }

  /**
   * super is never called, so back press does not close the dialog unless onBackPressedAction
   * does; the default action does nothing.
   */
  override fun onBackPressed() {
    params.onBackPressedAction.invoke()
  }

  private fun applyHtml(view: TextView, html: String) {
    // From API 24 the overload that takes a mode flag is used; legacy mode keeps the spacing of
    // the older one-argument parsing.
    val text: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
      Html.fromHtml(html)
    }

    // A mutable copy is needed to add and remove spans. For "Read <a href=\"x\">terms</a>", the
    // parsed text is "Read terms" with a URLSpan over 5..10, which is replaced by a ClickableSpan
    // over the same range.
    val builder = SpannableStringBuilder(text)
    val urls = builder.getSpans(0, text.length, URLSpan::class.java)
    urls.forEach { replaceUrlSpan(builder, it) }

    view.text = builder
    // LinkMovementMethod routes taps to the ClickableSpans. The transparent highlight hides the
    // press colour, and all four states map to linkColor, so links keep one colour.
    view.movementMethod = LinkMovementMethod.getInstance()
    view.highlightColor = Color.TRANSPARENT
    view.setLinkTextColor(
      ColorStateList(
        arrayOf(
          intArrayOf(android.R.attr.state_checked),
          intArrayOf(-android.R.attr.state_checked),
          intArrayOf(android.R.attr.state_pressed),
          intArrayOf(-android.R.attr.state_pressed)
        ),
        intArrayOf(params.linkColor, params.linkColor, params.linkColor, params.linkColor)
      )
    )
  }

  /**
   * Keeps the original span's range and flags and passes the original URLSpan to the callback, so
   * its URL stays reachable; removing the URLSpan stops its own click handling from running.
   */
  private fun replaceUrlSpan(builder: SpannableStringBuilder, urlSpan: URLSpan) {
    val start = builder.getSpanStart(urlSpan)
    val end = builder.getSpanEnd(urlSpan)
    val flags = builder.getSpanFlags(urlSpan)
    val cs = object : ClickableSpan() {
      override fun onClick(view: View) {
        // The cast holds because the span only gets clicks from the TextView that holds it.
        params.linkClickListener.invoke(view as TextView, urlSpan)
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = true
      }
    }

    builder.setSpan(cs, start, end, flags)
    builder.removeSpan(urlSpan)
  }

  private fun onPositiveClick(positive: View) {
    params.positiveListener.invoke(positive)
    dismiss()
  }

  /**
   * Unlike the positive button, this does not dismiss the dialog; the listener must do so if
   * needed.
   */
  private fun onNegativeClick(negative: View) {
    params.negativeListener.invoke(negative)
  }

  class Params(
    val context: Context,
    val message: String,
    val title: String
  ) {
    companion object {
      private val defaultButtonColor: Int = Color.parseColor("#ff1146")
      private val defaultLinkColor: Int = Color.parseColor("#ff1146")
    }

    /**
     * Button texts, colours and listeners change only through the setters below; empty texts and
     * no-op listeners are the defaults.
     */
    var positiveText: String = ""
      private set
    var positiveListener: ((View) -> Unit) = {}
      private set
    var positiveBackgroundColor: Int = defaultButtonColor
      private set
    var positiveTextColor: Int = Color.WHITE
      private set
    var negativeText: String = ""
      private set
    var negativeListener: ((View) -> Unit) = {}
      private set
    var linkClickListener: ((TextView, URLSpan) -> Unit) = { _, _ -> }
      private set
    var linkColor: Int = defaultLinkColor
      private set
    var isCancelable: Boolean = true
    var onBackPressedAction: (() -> Unit) = {}

    fun setPositiveButton(
      text: String,
      backgroundColor: Int = defaultButtonColor,
      textColor: Int = Color.WHITE,
      listener: (View) -> Unit = {}
    ) {
      this.positiveText = text
      this.positiveListener = listener
      this.positiveBackgroundColor = backgroundColor
      this.positiveTextColor = textColor
    }

    fun setNegativeButton(text: String, listener: (View) -> Unit) {
      this.negativeText = text
      this.negativeListener = listener
    }

    /**
     * Both arguments have defaults, so a call with none resets the link colour and the click
     * callback.
     */
    fun setLinkClickListener(linkColor: Int = defaultLinkColor, listener: (TextView, URLSpan) -> Unit = { _, _ -> }) {
      this.linkColor = linkColor
      this.linkClickListener = listener
    }
  }
}
