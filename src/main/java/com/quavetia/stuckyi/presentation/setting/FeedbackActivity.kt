/*
 * Lists feedback categories. When one is tapped, it opens an e-mail app addressed to support and
 * reports the chosen category to FeedbackViewModel. Each item's clicks are mapped to a fixed
 * FeedbackType and pushed into one shared PublishSubject, and a single debounced subscription on
 * that subject runs onFeedbackTypeSelected on the main thread. An optional FeedbackPageStack from
 * the launching intent is handed to the view model before any clicks are wired. The system bars
 * are hidden on every resume and again whenever their visibility changes.
 */
package com.quavetia.stuckyi.presentation.setting

import android.content.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import unnamed.BuildFlavor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import unnamed.FullscreenActivity
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks
import javax.inject.Inject

class FeedbackActivity : FullscreenActivity() {
    /**
     * This must be set before init runs, because init calls setPageStack on it straight away.
     */
    @Inject
    lateinit var feedbackViewModel: FeedbackViewModel

    /**
     * Holds the debounced feedback subscription and the back-button subscription, and is cleared
     * in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Shared sink for every item's click stream, so all categories go through one debounce.
     */
    private val feedbackTypeSubject = PublishSubject.create<FeedbackType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Plays the slide-in-from-right entrance while the screen underneath fades out.
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()

        // The listener hides the bars again whenever the system shows them, for example after a
        // swipe from the screen edge.
        window.decorView.setOnSystemUiVisibilityChangeListener(systemUiVisibilityListener)
        hideSystemUi()
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish so the slide-to-right exit animation replaces the default
        // one; 0 means the screen underneath gets no animation.
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    private fun init() {

        intent?.let {
            // A missing intent, extras bundle or pageStack entry leaves the view model untouched.
            it.extras?.getParcelable<FeedbackPageStack>("pageStack")?.let {
                feedbackViewModel.setPageStack(it)
            }
        }


        // Debounce lets a category through only after 500 ms with no further taps. For example,
        // tapping Import and then Export 300 ms apart sends only EXPORT, 500 ms after the second
        // tap. Debounce emits on a background scheduler, so observeOn is needed before starting an
        // activity.
        feedbackTypeSubject
            .debounce(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onFeedbackTypeSelected, ::logError)
            .addTo(disposables)

        // take(1) ends the stream after the first tap, so repeated taps cannot call finish twice.
        findViewById<ImageView>(ViewIds.back_btn)
            .clicks()
            .take(1)
            .subscribe(::closeOnBackClick)
            .addTo(disposables)

        // Each item turns its click Unit into a fixed FeedbackType and forwards it into the shared
        // subject.
        findViewById<FeedbackItemLayout>(ViewIds.import_failure)
            .clicks()
            .map(::toImportType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.export_failure)
            .clicks()
            .map(::toExportType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.project_save_delete)
            .clicks()
            .map(::toProjectSaveDeleteType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.contents_deleted)
            .clicks()
            .map(::toContentsDeleteType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.contents_not_shown)
            .clicks()
            .map(::toContentsNotShownType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.playback_error)
            .clicks()
            .map(::toPlaybackErrorType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.video_edit)
            .clicks()
            .map(::toVideoEditType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.audio_edit)
            .clicks()
            .map(::toAudioEditType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.effect_edit)
            .clicks()
            .map(::toEffectEditType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.text_sticker)
            .clicks()
            .map(::toTextStickerEditType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.pip)
            .clicks()
            .map(::toPipType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.sync_error)
            .clicks()
            .map(::toSyncErrorType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.copyright)
            .clicks()
            .map(::toCopyrightType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.template_use)
            .clicks()
            .map(::toTemplateUseType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.app_crashes)
            .clicks()
            .map(::toAppCrashType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.suggestions)
            .clicks()
            .map(::toSuggestionsType)
            .subscribe(feedbackTypeSubject)

        findViewById<FeedbackItemLayout>(ViewIds.others)
            .clicks()
            .map(::toOtherType)
            .subscribe(feedbackTypeSubject)
    }

    private fun hideSystemUi() {
        // Writing the full flag set each time replaces whatever flags the system restored.
        window.decorView.systemUiVisibility = SYSTEM_UI_VISIBILITY_OPTIONS
    }

    private fun closeOnBackClick(unit: Unit) {
        finish()
    }

    private fun onSystemUiVisibilityChanged(i: Int) {
        hideSystemUi()
    }

    private fun toImportType(unit: Unit): FeedbackType = FeedbackType.IMPORT

    private fun toExportType(unit: Unit): FeedbackType = FeedbackType.EXPORT

    private fun toProjectSaveDeleteType(unit: Unit): FeedbackType = FeedbackType.PROJECT_SAVE_DELETE

    private fun toContentsDeleteType(unit: Unit): FeedbackType = FeedbackType.CONTENTS_DELETE

    private fun toPlaybackErrorType(unit: Unit): FeedbackType = FeedbackType.PLAYBACK_ERROR

    private fun toContentsNotShownType(unit: Unit): FeedbackType = FeedbackType.CONTENTS_NOT_SHOWN

    private fun toVideoEditType(unit: Unit): FeedbackType = FeedbackType.VIDEO_EDIT

    private fun toAudioEditType(unit: Unit): FeedbackType = FeedbackType.AUDIO_EDIT

    private fun toEffectEditType(unit: Unit): FeedbackType = FeedbackType.EFFECT_EDIT

    private fun toTextStickerEditType(unit: Unit): FeedbackType = FeedbackType.TEXT_STICKER_EDIT

    private fun toPipType(unit: Unit): FeedbackType = FeedbackType.PIP

    private fun toSyncErrorType(unit: Unit): FeedbackType = FeedbackType.SYNC_ERROR

    private fun toCopyrightType(unit: Unit): FeedbackType = FeedbackType.COPYRIGHT

    private fun toTemplateUseType(unit: Unit): FeedbackType = FeedbackType.TEMPLATE_USE

    private fun toAppCrashType(unit: Unit): FeedbackType = FeedbackType.APP_CRASH

    private fun toSuggestionsType(unit: Unit): FeedbackType = FeedbackType.SUGGESTIONS

    private fun toOtherType(unit: Unit): FeedbackType = FeedbackType.OTHER

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onFeedbackTypeSelected(type: FeedbackType) {
        // The subject reads like "[<feedback_title>] <type title>". The mail intent is tried
        // first, and sendFeedback runs whether or not an e-mail app was found.
        sendFeedbackEmail("[${getString(R.string.feedback_title)}] ${type.title}", type.description)
        feedbackViewModel.sendFeedback(type)
    }

    private fun sendFeedbackEmail(subject: String, content: String) {
        // The support recipient depends only on the China build flavor.
        val supportEmail = if (BuildFlavor.isChina) {
            "support-cn@mail.example"
        } else {
            "support@mail.example"
        }

        // The mailto selector limits the chooser to e-mail apps
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, feedbackViewModel.buildBodyWithDeviceInfo(content))
            selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        }

        // With no matching e-mail app the request is dropped silently, and the user is not told.
        if (emailIntent.resolveActivity(packageManager) != null) startActivity(emailIntent)
    }

    private companion object {
        /**
         * Immersive sticky lets the user swipe the bars in briefly before they hide again. The
         * layout flags keep content laid out as if the bars were absent, so the layout does not
         * jump when the bars appear.
         */
        const val SYSTEM_UI_VISIBILITY_OPTIONS =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * This property is created with the instance, so it already exists when onResume registers it.
     */
    private val systemUiVisibilityListener = View.OnSystemUiVisibilityChangeListener { visibility ->
        onSystemUiVisibilityChanged(visibility)
    }
}
