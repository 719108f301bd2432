/*
 * Shows a confirmation dialog whose texts, buttons and optional checkbox come from a Builder that
 * the caller fills before showing it. onCreate reads the Builder once to set texts, colours and
 * visibility, and wires the checkbox and both buttons to private handlers. The checkbox handler
 * records the ticked state in a field that the confirm handler reports later if the checkbox row
 * is visible. A button click calls the matching listener and then dismisses the dialog; a back
 * press does so only when the Builder allows cancelling.
 */
package com.quavetia.stuckyi.common.view

import android.app.Dialog
import com.quavetia.stuckyi.extension.setGone
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class ConfirmDialog(private val params: Builder) : Dialog(params.context, R.style.AppTheme_Dialog_NoTitle) {
  /**
   * Last state reported by the checkbox; it starts false, so confirming without touching the box
   * reports false.
   */
  private var checked: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.dialog_default)

    setCanceledOnTouchOutside(params.canceledOnTouchOutside)

    findViewById<FontTextView>(ViewIds.tv_title).text = params.title
    // Without a title, the title view is hidden and the message is given a 50dp top margin,
    // converted to pixels.
    if (params.title == null) {
      findViewById<FontTextView>(ViewIds.tv_title).setGone()
      findViewById<FontTextView>(ViewIds.tv_message).let {
        val lp = it.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = DisplayUtil.dipToPx(50.0f).toInt()
        it.layoutParams = lp
      }
    }

    findViewById<FontTextView>(ViewIds.tv_message).let {
      // A spannable message, when set, takes priority over the plain message string.
      it.text = params.messageSpannable ?: params.message
    }

    // Both null and empty text hide the checkbox row; that row's visibility later decides which
    // confirm listener runs.
    if (params.checkboxText.isNullOrEmpty()) {
      findViewById<ConstraintLayout>(ViewIds.checkbox_layout).setGone()
    } else {
      findViewById<ConstraintLayout>(ViewIds.checkbox_layout).show()
      findViewById<TextView>(ViewIds.tv_checkbox_message).text = params.checkboxText
    }

    findViewById<CheckBox>(ViewIds.checkbox).let {
      it.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChange(buttonView, isChecked) }
    }

    findViewById<FrameLayout>(ViewIds.btn_cancel_bg).let {
      it.setOnClickListener { cancelClick ->
        onCancelClick(cancelClick)
      }
    }
    findViewById<FrameLayout>(ViewIds.btn_confirm_bg).let {
      it.setOnClickListener { confirmClick ->
        onConfirmClick(confirmClick)
      }
    }

    // With neither confirm listener set, only the cancel button remains; otherwise the cancel
    // button is hidden when it has no listener. Hiding also swaps in LinearLayout params with zero
    // weight, which assumes the buttons sit in a LinearLayout.
    if (params.confirmListener == null && params.checkedListener == null) {
      findViewById<FrameLayout>(ViewIds.btn_confirm_bg).setGone()
      findViewById<FrameLayout>(ViewIds.btn_confirm_bg).layoutParams =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f)
    } else {
      if (params.cancelListener == null) {
        findViewById<FrameLayout>(ViewIds.btn_cancel_bg).setGone()
        findViewById<FrameLayout>(ViewIds.btn_cancel_bg).layoutParams =
          LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f)
      }
    }

    // Labels stay empty when the matching setter was never called, and confirmTextColor is read
    // through the Builder's getter.
    findViewById<FontTextView>(ViewIds.tv_cancel).text = params.cancelText
    findViewById<FontTextView>(ViewIds.tv_cancel).setTextColor(params.cancelTextColor)
    findViewById<FontTextView>(ViewIds.tv_confirm).text = params.confirmText
    findViewById<FontTextView>(ViewIds.tv_confirm).setTextColor(params.confirmTextColor)

    params.typeface?.let {
      // Style 0 is Typeface.NORMAL, and only the confirm label gets this font family.
      findViewById<FontTextView>(ViewIds.tv_confirm).typeface = Typeface.create(it.fontFamily, 0)
    }

    params.textSize?.let {
      // The Float goes through TextView.setTextSize, so it is in sp; only the confirm label
      // changes.
      findViewById<FontTextView>(ViewIds.tv_confirm).textSize = it
    }
  }

  /**
   * When isCancelable is false, back presses are ignored. Otherwise the dialog is cancelled first,
   * and then the cancel listener receives the cancel button's background view, as a tap would.
   */
  override fun onBackPressed() {
    if (params.isCancelable) {
      super.onBackPressed()
      params.cancelListener?.onClick(findViewById<FrameLayout>(ViewIds.btn_cancel_bg))
    }
  }

  private fun onCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
    checked = isChecked
  }

  private fun onCancelClick(cancelClick: View) {
    params.cancelListener?.onClick(cancelClick)
    dismiss()
  }

  private fun onConfirmClick(confirmClick: View) {
    // The row's visibility, not the Builder setter that was used, picks the listener. With the
    // checkbox shown, only checkedListener runs, for example with true if the box was ticked;
    // otherwise confirmListener gets the clicked view. The dialog closes in both cases.
    if (findViewById<ConstraintLayout>(ViewIds.checkbox_layout).visibility == View.VISIBLE) {
      params.checkedListener?.invoke(checked)
    } else {
      params.confirmListener?.onClick(confirmClick)
    }
    dismiss()
  }

  enum class FontFamily(val fontFamily: String) {
    FONT_FAMILY_SANS_SERIF("sans-serif")
  }

  /**
   * Holds every option read by onCreate. The button setters are the only way to set button texts,
   * colours and listeners, while the other options are public vars.
   */
  class Builder(
    val context: Context,
    val message: String,
    val title: String? = null
  ) {
    val defaultCancelColor: Int = Color.parseColor("#111111")
    val defaultConfirmColor: Int = Color.parseColor("#4f00ff")
    var cancelText: String = ""
      private set
    var cancelListener: View.OnClickListener? = null
      private set
    var cancelTextColor: Int = defaultCancelColor
      private set
    var confirmText: String = ""
      private set
    var confirmListener: View.OnClickListener? = null
      private set
    var checkedListener: ((Boolean) -> Unit)? = null
      private set
    // Falls back to dark grey while no cancel listener is set
    var confirmTextColor: Int = defaultConfirmColor
      get() = if (cancelListener == null) Color.parseColor("#222222") else field
      private set
    var isCancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true
    var checkboxText: String? = null
    var typeface: FontFamily? = null
    var textSize: Float? = null
    var messageSpannable: SpannableString? = null

    fun setCancelButton(text: String, textColor: Int = defaultCancelColor, listener: View.OnClickListener) {
      this.cancelText = text
      this.cancelListener = listener
      this.cancelTextColor = textColor
    }

    /**
     * Sets confirmListener only; if the checkbox row is visible, this listener is not called.
     */
    fun setConfirmButton(text: String, textColor: Int = defaultConfirmColor, listener: View.OnClickListener) {
      this.confirmText = text
      this.confirmListener = listener
      this.confirmTextColor = textColor
    }

    /**
     * Sets checkedListener, which also keeps the confirm button visible when confirmListener is
     * null.
     */
    fun setConfirmWithCheck(text: String, textColor: Int = defaultConfirmColor, listener: (Boolean) -> Unit) {
      this.confirmText = text
      this.checkedListener = listener
      this.confirmTextColor = textColor
    }
  }
}
