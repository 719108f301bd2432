/*
 * Shows an info dialog about the text-to-speech character limit, with a hidden detail sheet that
 * opens on demand. Callers create it with createInstance and pass values through setParams before
 * showing it; setupViews reads them once when the view exists. Click subscriptions live in one
 * CompositeDisposable, which is disposed with the binding in onDestroyView. Links in the HTML
 * detail text are rewritten to open the in-app web view.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.extension.formatWithCommas
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker.EventType
import unnamed.BaseDialogFragment
import unnamed.FragmentTtsGuideDialogBinding

class TtsInfoDialog : BaseDialogFragment() {

    /**
     * Valid only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentTtsGuideDialogBinding? = null

    /**
     * When null, the limit text uses 15000, the remaining-count text keeps its layout value, and
     * analytics report fromMusic as false.
     */
    private var params: Params? = null

    private val disposables = CompositeDisposable()

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * The transparent background and removed dim leave only the layout's own drawing over the
     * screen behind.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentTtsGuideDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // A disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Hides the sheet first, fills the texts, then wires three clicks: more, throttled to one per
     * 500 ms, expands the sheet and logs an event; OK reacts only to its first click and
     * dismisses; back, also throttled, hides the sheet.
     */
    private fun setupViews() {
        val bottomSheets = BottomSheetBehavior.from(binding.moreArea).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        // 15000 is the fallback limit when no params were set
        binding.guideText1.text = String.format(
            getString(R.string.tts_info_popup_desc_1),
            params?.ttsUsedLimit ?: 15000,
        )
        params?.let { safeParams ->
            binding.remainingCharText.text = String.format(
                getString(R.string.tts_info_popup_desc_2),
                safeParams.remainingCharLimit.formatWithCommas(),
            )
        }
        binding.moreText.apply {
            // Underlines the whole current text, from index 0 to its length.
            val content = SpannableString(binding.moreText.text)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            text = content
        }
        binding.guideMoreDescText.apply {
            text = buildDescription()
            // LinkMovementMethod lets taps reach ClickableSpan.onClick; the transparent highlight
            // hides the tap background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
        (binding.moreText.clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        bottomSheets.state = BottomSheetBehavior.STATE_EXPANDED
                        analyticsExecutor.logEvent(
                            EventType.withMusicVariant(EventType.TTS_INFO_MORE, params?.fromMusic ?: false),
                        )
                    },
                    { throwable: Throwable -> throwable.printStackTrace() },
                )).addTo(disposables)
        (binding.okText.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { dismissAllowingStateLoss() },
                    { throwable: Throwable -> throwable.printStackTrace() },
                )).addTo(disposables)
        (binding.backIcon.clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { bottomSheets.state = BottomSheetBehavior.STATE_HIDDEN },
                    { throwable: Throwable -> throwable.printStackTrace() },
                )).addTo(disposables)
    }

    /**
     * Formats the limit into the HTML resource, parses it into spans, then swaps each URL span in
     * place.
     */
    private fun buildDescription(): SpannableStringBuilder {
        val description = String.format(
            getString(R.string.tts_info_more_desc),
            params?.ttsUsedLimit ?: 15000,
        )
        // The flag-taking fromHtml overload exists from API 24; older devices use the one-argument
        // form.
        val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(description)
        }
        return SpannableStringBuilder(spanned).apply {
            // The array is fetched up front, so removing URLSpans inside the loop does not affect
            // the iteration.
            val spans = getSpans(0, spanned.length, URLSpan::class.java)
            spans.forEach { span ->
                makeSpanClickable(this, span)
            }
        }
    }

    // Replaces a URL span with one that opens the link in the in-app web view
    private fun makeSpanClickable(spannable: SpannableStringBuilder, span: URLSpan) {
        // Range and flags are read first so that the replacement covers the same text with the
        // same flags.
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        val flags = spannable.getSpanFlags(span)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(requireContext(), SimpleWebViewActivity::class.java).apply {
                        // If the web view activity is already in the task, the activities above it
                        // are cleared and that instance gets the intent.
                        addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                .or(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        )
                        putExtra("title", getString(R.string.tts_info_popup_title))
                        putExtra("url", span.url)
                    },
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        spannable.setSpan(clickableSpan, start, end, flags)
        spannable.removeSpan(span)
    }

    /**
     * Call this before the view is created: setupViews reads params once, and the value lives only
     * in this field, not in fragment arguments.
     */
    fun setParams(params: Params) {
        this.params = params
    }

    companion object TtsInfoDialogFactory {
        fun createInstance(): TtsInfoDialog {
            return TtsInfoDialog().apply {
                // The title-less full-screen theme, together with the transparent window, leaves
                // the layout to define what is visible.
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            }
        }
    }

    /**
     * remainingCharLimit fills the remaining-count text, ttsUsedLimit fills both limit texts, and
     * fromMusic picks the analytics variant.
     */
    data class Params(
        val remainingCharLimit: Int,
        val ttsUsedLimit: Int,
        val fromMusic: Boolean,
    )
}
