/*
 * Shows a one-button message dialog configured entirely by an InfoDialogParams built before the
 * dialog is created. onCreate fills the title, message and button text from the params and wires
 * the button to handleOkClick, which runs the caller's listener and then dismisses. Back presses
 * and outside touches are controlled by two separate flags in the params.
 */
package com.quavetia.stuckyi.common.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.dialog_info.*

class InfoDialog(private val params: InfoDialogParams) : Dialog(params.context, R.style.AppTheme_Dialog_NoTitle) {
    // Dialog parameters
    class InfoDialogParams(val context: Context, val message: String, val title: String?) {
        /**
         * Both buttonText and buttonListener change only through setButton, so they are set as a
         * pair.
         */
        var buttonText: String = ""
            private set
        var buttonListener: View.OnClickListener? = null
            private set
        var isCancelable = true
            private set
        var isCancelOnTouchOutside = true
            private set

        fun setButton(string: String, clickListener: View.OnClickListener) {
            buttonText = string
            buttonListener = clickListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_info)
        setCanceledOnTouchOutside(params.isCancelOnTouchOutside)
        tv_title.text = params.title
        if (params.title == null) {
            tv_title.setGone()
            // With the title gone, the message gets a fixed 50dp top margin; the cast assumes
            // tv_message is laid out directly in a ConstraintLayout.
            val toParams: ConstraintLayout.LayoutParams = tv_message.layoutParams as ConstraintLayout.LayoutParams
            toParams.topMargin = DisplayUtil.dipToPx(50f).toInt()
            tv_message.layoutParams = toParams
        }
        tv_message.text = params.message
        btn_ok_bg.setOnClickListener { view -> handleOkClick(view) }
        tv_ok.text = params.buttonText
    }

    // The listener runs before dismiss, so it sees the dialog still showing; with no listener set,
    // the tap only dismisses.
    private fun handleOkClick(view: View) {
        params.buttonListener?.onClick(view)
        dismiss()
    }

    // Outside taps are controlled separately by isCancelOnTouchOutside in onCreate, so a dialog
    // can ignore back yet still close on an outside tap.
    override fun onBackPressed() {
        // The back button only dismisses the dialog when the params allow cancelling
        if (params.isCancelable) {
            super.onBackPressed()
        }
    }
}
