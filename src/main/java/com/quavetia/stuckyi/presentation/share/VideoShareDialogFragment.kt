/*
 * Shows the result screen after a video export: a thumbnail and duration of the saved file, a
 * description with an underlined hashtag, and buttons to share, preview, go back or finish.
 * onActivityCreated reads its input from saved state or arguments, fills the views and puts every
 * click stream into one CompositeDisposable, which onDestroyView clears before it drops the
 * binding. Only the saved URI and export info are written to saved state. Each button reacts only
 * to the first tap in any 100 ms window.
 */
package com.quavetia.stuckyi.presentation.share

import android.annotation.SuppressLint
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.data.template.converter.model.TemplateInfoIOS
import com.quavetia.stuckyi.extension.formatMinutesSeconds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.hasTtsDecorationsInUse
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectOnExit
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BaseDialogFragment
import unnamed.CloseEvent
import io.reactivex.disposables.CompositeDisposable
import unnamed.DeviceDetails
import unnamed.EventBus
import unnamed.EventTracker
import unnamed.FragmentShareMediaBinding
import io.reactivex.Observable
import unnamed.ProjectRepository
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo

class VideoShareDialogFragment : BaseDialogFragment() {
    private var binding: FragmentShareMediaBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val viewBinding
        get() = binding!!

    /**
     * Holds every Rx subscription made in onActivityCreated, so one clear in onDestroyView stops
     * them all.
     */
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var mediaPlayerViewModel: EditorViewModel2

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var projectRepository: ProjectRepository

    @Inject
    lateinit var registerLocalPush: LocalPushScheduler

    private var savedUri: Uri? = null
    /**
     * Size and duration of the saved video, read once in onActivityCreated; all three stay 0 when
     * there is no URI.
     */
    private var width = 0
    private var height = 0
    private var duration = 0L
    private var exportInfo: TemplateInfoIOS.ExportInfo? = null
    private var localPushId: String? = null

    /**
     * Set through setOnDestroyCallback and run each time the view is destroyed.
     */
    private var onDestroyCallback: (() -> Unit)? = null

    @SuppressLint("InvalidWakeLockTag")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6F,
            resources.displayMetrics
        )

        // Saved state wins when it holds a URI, otherwise the argument is used; the result is null
        // when neither has one.
        savedUri = savedInstanceState?.getParcelable("savedUri") ?: arguments?.getParcelable("savedUri")

        // Saved state is used only when it holds the key, else the arguments. Null only when there
        // are no arguments; a missing argument key yields -1.
        val resolution: Int? = if (savedInstanceState != null && savedInstanceState.containsKey("resolution")) {
            savedInstanceState.getInt("resolution", -1)
        } else {
            arguments?.getInt("resolution", -1)
        }
        val templateId: Long = savedInstanceState?.getLong("templateId", -1) ?: arguments?.getLong("templateId", -1) ?: -1
        val categoryId: Int = savedInstanceState?.getInt("categoryId", -1) ?: arguments?.getInt("categoryId", -1) ?: -1
        exportInfo = savedInstanceState?.getParcelable("templateExportInfo") ?: arguments?.getParcelable("templateExportInfo")

        // After recreation the saved bundle has no localPushId key, so getString returns its
        // default empty string rather than null, the elvis never reaches the arguments, and the
        // push handling below is not repeated.
        localPushId = savedInstanceState?.getString("localPushId", "") ?: arguments?.getString("localPushId", "")

        // A non-empty id is passed to the repository with true, and the push scheduler is reset.
        if (!localPushId.isNullOrEmpty()) {
            projectRepository.updateLocalPushData(localPushId!!, true)
            registerLocalPush.resetPush()
        }

        // A raw duration of 0 falls back to projectDurationUs divided by 1000, e.g. 15,000,000
        // becomes 15,000; the size is read with adjustRotation set.
        savedUri?.let { savedUri ->
            duration = MediaCodecHelper.getRawDuration(uri = savedUri).takeIf { it != 0L }
                ?: (mediaPlayerViewModel.projectDurationUs / 1000L)
            val size = MediaCodecHelper.readVideoSize(uri = savedUri, adjustRotation = true)
            width = size.width
            height = size.height
        }

        viewBinding.previewDurationText.text = duration.formatMinutesSeconds()

        // Glide loads the saved URI into the preview image, scaled to fit inside it.
        requestManager.load(savedUri).centerInside().into(viewBinding.previewImage)

        (
                getString(R.string.saved_description).let { patterns ->
                    exportInfo?.getExportDescSpan(DeviceDetails.instance.localeTag) ?: try {
                        // A localized span from the export info comes first. Otherwise this code
                        // underlines the first '#' and up to five characters after it, capped at
                        // the end of the text. With '#' at index 10 of a 30-character text, the
                        // span runs from 10 to 16; with '#' at index 27, it ends at 30. With no
                        // '#', the start stays -1, setSpan throws, the catch returns null and the
                        // plain string is shown.
                        var hashIndex = -1
                        for (index in 0 until patterns.length) {
                            val char = patterns[index]
                            if (char == '#') {
                                hashIndex = index
                                break
                            }
                        }
                        val defaultHastTagLength = 5
                        val spannable = SpannableString(patterns)
                        spannable.setSpan(
                            UnderlineSpan(),
                            hashIndex,
                            (hashIndex + defaultHastTagLength + 1).coerceAtMost(patterns.length),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable
                    } catch (ignored: Exception) {
                        null
                    }
                } ?: getString(R.string.saved_description)
                ).let { chinaDescText ->
                viewBinding.descText.text = chinaDescText
            }

        // Counts successful saves in preferences; this runs on every onActivityCreated, including
        // after recreation.
        stuckyiPreference.putInt("successSaveVideoCount", stuckyiPreference.getInt("successSaveVideoCount", 0) + 1)

        // Resolution is -1 when the fragment was made without a URI, because newInstance stores it
        // only with one, and null only when there are no arguments. Any value that differs from
        // the view model's export resolution shows the red notice, which the main thread hides
        // again after 3000 ms.
        if (resolution == null || resolution != mediaPlayerViewModel.exportResolution) {
            viewBinding.toastText?.apply {
                text = getString(R.string.save_no_support_resolution_desc, resolution.toString())
                setBackgroundColor(Color.parseColor("#ff1146"))
                show()
            }
            Observable.timer(3000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewBinding.toastText?.setGone() }, { it.printStackTrace() })
                .addTo(disposables)
        }

        viewBinding.shareLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .subscribe({
                // The share chooser needs the file, so a tap before a URI exists does nothing.
                val savedUri = savedUri ?: return@subscribe
                val shareType = ShareType.EXPORT_SHARE_CHINA
                val desc = exportInfo?.getExportDesc(DeviceDetails.instance.localeTag)
                val tag = exportInfo?.getExportHashTag(DeviceDetails.instance.localeTag)
                val dialog = ShareChooserDialogFragment.newInstance(ShareTargetInfo(shareType, savedUri, "video/mp4", desc, tag))
                dialog.show(childFragmentManager, ShareChooserDialogFragment.getTag())
                // Commits the show at once instead of on a later main-loop pass.
                childFragmentManager.executePendingTransactions()
            }, {})
            .addTo(disposables)

        // The filter drops taps when there is no URI, so the savedUri!! below has a value; the
        // player is refreshed before each preview opens.
        viewBinding.previewPlayButton.clicks()
            .filter { savedUri != null }
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .doOnNext { mediaPlayerViewModel.refreshPlayer() }
            .subscribe({
                // An earlier preview found by its tag is dismissed first, so at most one preview
                // is open.
                val previousDialog = childFragmentManager.findFragmentByTag("MediaPreviewDialogFragment") as? MediaPreviewFragment
                previousDialog?.dismissAllowingStateLoss()
                val dialog = MediaPreviewFragment.newInstance()
                val ft = childFragmentManager.beginTransaction()
                dialog.loadVideo(savedUri!!, width, height)
                dialog.show(ft, "MediaPreviewDialogFragment")
                childFragmentManager.executePendingTransactions()
            }, { it.printStackTrace() })
            .addTo(disposables)

        viewBinding.backButton.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .subscribe({
                dismissAllowingStateLoss()
            }, { it.printStackTrace() })
            .addTo(disposables)

        viewBinding.doneButton.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .subscribe({
                // Finishing closes the whole flow. It dismisses this dialog and posts
                // CloseEvent("all"), saves the project only when the player is not ready and
                // finishes the host activity. It then logs the done tap, with custom set to "1"
                // when TTS decorations are in use and "0" otherwise. Nothing after the dismiss
                // runs when the fragment has no activity.
                dismissAllowingStateLoss()
                activity?.let { activity ->
                    EventBus.post(CloseEvent("all"))
                    if (!mediaPlayerViewModel.isPlayerReady()) {
                        mediaPlayerViewModel.saveProjectOnExit()
                    }
                    activity.finish()
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.EXPORT_DONE_BTN,
                        AnalyticsParam(
                            custom = if (mediaPlayerViewModel.hasTtsDecorationsInUse) "1" else "0"
                        )
                    )
                }
            }, { it.printStackTrace() })
            .addTo(disposables)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window gets a transparent background and stops dimming what lies behind it.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentShareMediaBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing before the binding is dropped keeps click handlers and the notice timer from
        // reaching a null binding.
        disposables.clear()
        onDestroyCallback?.invoke()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the URI and export info are saved; on recreation, onActivityCreated reads the other
        // values from the arguments again.
        super.onSaveInstanceState(outState)
        outState.putParcelable("savedUri", savedUri)
        outState.putParcelable("templateExportInfo", exportInfo)
    }

    fun setOnDestroyCallback(callback: (() -> Unit)?) {
        onDestroyCallback = callback
    }

    companion object {
        fun newInstance(
            savedUri: Uri?,
            resolution: Int,
            templateId: Long = -1,
            categoryId: Int = -1,
            exportInfo: TemplateInfoIOS.ExportInfo? = null,
            localPushId: String? = null
        ): VideoShareDialogFragment {
            val fragment = VideoShareDialogFragment()
            // Fullscreen theme without a title bar.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            val args = Bundle()
            // Resolution is stored only together with a URI; without one, onActivityCreated reads
            // -1 for it.
            if (savedUri != null) {
                args.putParcelable("savedUri", savedUri)
                args.putInt("resolution", resolution)
            }
            args.putLong("templateId", templateId)
            args.putInt("categoryId", categoryId)
            args.putParcelable("templateExportInfo", exportInfo)
            args.putString("localPushId", localPushId)
            fragment.arguments = args
            return fragment
        }
    }
}
