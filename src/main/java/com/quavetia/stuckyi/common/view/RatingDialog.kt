/*
 * Shows a rating prompt with a confirm button that opens the app's store page and a bottom button
 * that only closes the dialog. Each button first runs its optional listener from
 * RatingDialogParams and then dismisses. onCreate hides the confirm button when no confirm
 * listener is set, and otherwise hides the bottom button when no bottom listener is set. Opening
 * the store tries the store intent first and falls back to a web URL through
 * startActivityWithFallback.
 */
package com.quavetia.stuckyi.common.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quavetia.stuckyi.extension.setGone
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.dialog_rating.*
import unnamed.BuildFlavor

class RatingDialog constructor(private val params: RatingDialogParams) : Dialog(params.context, R.style.AppTheme_Dialog_NoTitle) {
    private val qqStoreUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.fendezo.vitacn"
    private val playStoreUrl = "https://play.google.com/store/apps/details?id="

    class RatingDialogParams(val context: Context) {
        var confirmClickListener: View.OnClickListener? = null
            private set
        var bottomClickListener: View.OnClickListener? = null
            private set
        /**
         * The cancel flags have private setters and no setter method, so they keep these defaults
         * unless code inside this class changes them: back cancels, and outside taps do not.
         */
        var isCancelable = true
            private set
        var isCancelOnTouchOutside = false
            private set

        fun setBottomButton(clickListener: View.OnClickListener) {
            bottomClickListener = clickListener
        }

        fun setConfirmButton(clickListener: View.OnClickListener) {
            confirmClickListener = clickListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating)
        setCanceledOnTouchOutside(params.isCancelOnTouchOutside)
        bottomLayout.setOnClickListener { view -> handleBottomClick(view) }
        dialog_confirm_bg.setOnClickListener { view -> handleRatingClick(view) }

        // Only one button is ever hidden: if both listeners are null, the confirm branch wins and
        // the bottom button stays. The replacement params use weight 0 so the hidden view claims
        // no share of the row's spare width.
        if (params.confirmClickListener == null) {
            dialog_confirm_bg.setGone()
            val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0f
            )
            dialog_confirm_bg.layoutParams = param
        } else if (params.bottomClickListener == null) {
            bottomLayout.setGone()
            val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0f
            )
            bottomLayout.layoutParams = param
        }
    }

    private fun handleRatingClick(view: View) {
        params.confirmClickListener?.onClick(view)

        // The China flavor sends a market: URI, which needs an installed store app, and keeps the
        // web page as the fallback; other flavors use the https store URL for both the intent and
        // the fallback.
        var marketUrl = ""
        var intent = Intent(Intent.ACTION_VIEW)
        if (BuildFlavor.isChina) {
            intent.data = Uri.parse("market://details?id=com.fendezo.vitacn")
            marketUrl = qqStoreUrl
        } else {
            intent.data = Uri.parse(playStoreUrl + "com.fendezo.vita")
            marketUrl = playStoreUrl + "com.fendezo.vita"
        }
        startActivityWithFallback(params.context, intent, marketUrl)
        dismiss()
    }

    private fun handleBottomClick(view: View) {
        params.bottomClickListener?.onClick(view)
        dismiss()
    }

    override fun onBackPressed() {
        // The back button only dismisses the dialog when the params allow cancelling
        if (params.isCancelable) {
            super.onBackPressed()
        }
    }

    // 외부 마켓으로 연결 시 앱이 없는 경우 에러가 발생하는데, 이 경우 해당 스토어 웹페이지로 연결하도록 폴백을 위한 함수
    private fun startActivityWithFallback(context: Context, intent: Intent, fallbackUrl: String) {
        // FLAG_ACTIVITY_NEW_TASK is set because the params context need not be an Activity. Any
        // exception from the first start, such as no app handling the URI, triggers the web
        // fallback.
        try {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            val fallbackIntent = Intent(Intent.ACTION_VIEW)
            fallbackIntent.data = Uri.parse(fallbackUrl)
            fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            try {
                // 폴백 시에도 에러가 나면 에러 프린트후 종료
                context.startActivity(fallbackIntent)
            } catch (cause: Exception) {
                cause.printStackTrace()
            }
        }
    }
}
