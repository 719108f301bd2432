/*
 * Shows a full-screen dialog after a video has been saved. It reads the video URI and template
 * data from saved state or arguments, reads the file's duration and frame size, and fills in a
 * thumbnail, a duration label and an underlined description. Button clicks become throttled Rx
 * streams held in one CompositeDisposable: share opens a chooser child dialog, play opens a
 * preview child dialog, and use-project builds a new Project from the video and opens the editor.
 * Back dismisses the dialog, and done also finishes the host activity. onDestroyView releases the
 * streams, runs the dismiss callback and drops the binding.
 */
package com.quavetia.stuckyi.presentation.share

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.template.converter.model.TemplateInfoIOS
import com.quavetia.stuckyi.extension.formatMinutesSeconds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectOnExit
import com.quavetia.stuckyi.presentation.viewmodel.stopPreview
import com.fendezo.vitacn.R
import unnamed.BaseDialogFragment
import unnamed.CloseEvent
import unnamed.DeviceDetails
import unnamed.EventBus
import unnamed.EventTracker
import unnamed.ShareEvent
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.ProjectRepository
import unnamed.ShareMediaTemplateBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ExportShareDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Sets the full-screen no-title style before any dialog is created. Resolution is stored
         * only together with a non-null URI, so without one it reads back as -1.
         */
        fun newInstance(
            savedUri: Uri?,
            resolution: Int,
            templateId: Long,
            categoryId: Int,
            exportInfo: TemplateInfoIOS.ExportInfo?,
            localPushId: String?
        ): ExportShareDialogFragment {
            val fragment = ExportShareDialogFragment()
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)

            val args = Bundle()
            savedUri?.let {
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

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var mediaPlayerViewModel: EditorViewModel2

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var projectRepository: ProjectRepository

    @Inject
    lateinit var registerLocalPush: LocalPushScheduler

    /**
     * Set in onCreateView and cleared in onDestroyView; _binding throws outside that window, so it
     * is only used while the view exists.
     */
    private var binding: ShareMediaTemplateBinding? = null
    private val _binding get() = binding!!

    private var savedUri: Uri? = null
    private var videoWidth = 0
    private var videoHeight = 0
    private var duration = 0L
    private var exportInfo: TemplateInfoIOS.ExportInfo? = null
    private var localPushId: String? = null

    /**
     * Invoked from onDestroyView, so it runs each time this dialog's view is torn down, whichever
     * button closed it.
     */
    private var onDismissCallback: (() -> Unit)? = null

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }

    private val disposables = CompositeDisposable()
    /**
     * -1 marks a missing value. These ids are only forwarded as analytics parameters when the user
     * opens the project in the editor.
     */
    private var templateId: Long = -1
    private var categoryId: Int = -1

    @SuppressLint("InvalidWakeLockTag")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)

        // Saved state wins whenever it is non-null. For primitive keys the default (-1 or "") is
        // returned rather than null, so the arguments are consulted only when there is no saved
        // state at all.
        savedUri = savedInstanceState?.getParcelable("savedUri")
            ?: arguments?.getParcelable("savedUri")
        val resolution = savedInstanceState?.getInt("resolution", -1)
            ?: arguments?.getInt("resolution", -1)
        templateId = savedInstanceState?.getLong("templateId", -1)
            ?: arguments?.getLong("templateId", -1) ?: -1
        categoryId = savedInstanceState?.getInt("categoryId", -1)
            ?: arguments?.getInt("categoryId", -1) ?: -1
        exportInfo = savedInstanceState?.getParcelable("templateExportInfo")
            ?: arguments?.getParcelable("templateExportInfo")
        localPushId =  savedInstanceState?.getString("localPushId", "")
            ?: arguments?.getString("localPushId", "")
        // A non-empty push id updates that push's stored data and resets the scheduler. After
        // recreation the id is not in the saved bundle, so this does not run again.
        localPushId?.let {
            if (it.isNotEmpty()) {
                projectRepository.updateLocalPushData(it, true)
                registerLocalPush.resetPush()
            }
        }

        // The project duration is divided by 1000 as a fallback when the file reports zero, e.g.
        // 12_500_000 becomes 12_500. Size is read here because the preview and editor paths need
        // it later.
        savedUri?.let {
            duration = MediaCodecHelper.getRawDuration(it)
            if (duration == 0L) {
                duration = (mediaPlayerViewModel.projectDurationUs / 1000)
            }
            val videoSize = MediaCodecHelper.readVideoSize(it, true)
            videoWidth = videoSize.width
            videoHeight = videoSize.height
        }

        // Sharing is offered only while the shared player reports ready.
        if (mediaPlayerViewModel.isPlayerReady()) {
            _binding.shareLayout.show()
        } else {
            _binding.shareLayout.setGone()
        }

        _binding.previewDuration.text = duration.formatMinutesSeconds()

        requestManager
            .load(savedUri)
            .centerInside()
            .into(_binding.sharePreview)

        val sharedDescription = getString(R.string.saved_description)
        // The localized description from the export info takes precedence. Otherwise '#' and the
        // five characters after it are underlined, e.g. '#' at 10 in a 30-char string spans 10 to
        // 16, and '#' at 27 is clamped to 30. With no '#' the start is -1, setSpan throws, and the
        // catch falls back to plain text.
        val spanDescription = exportInfo?.getExportDescSpan(DeviceDetails.getLocaleTag()) ?: try {
            // Underline the '#' and the five characters after it
            val currentIndex = sharedDescription.indexOfFirst { it == '#' }
            val nextIndex = (currentIndex + 5 + 1).coerceAtMost(sharedDescription.length)
            SpannableString(sharedDescription)
                .apply { setSpan(UnderlineSpan(), currentIndex, nextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
        } catch (e: Exception) {
            null
        }

        _binding.sharedDescText.text = spanDescription ?: sharedDescription

        // Counts every pass through here, including recreation of the dialog.
        stuckyiPreference.putInt("successSaveVideoCount", stuckyiPreference.getInt("successSaveVideoCount", 0) + 1)

        // throttleFirst lets the first click through and drops any further clicks within the next
        // 100 ms. Errors are swallowed so a failure cannot crash the dialog.
        _binding.shareLayout.clicks()
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .subscribe(
                    { shareVideo() },
                    { ignore -> }
                ).addTo(disposables)
        _binding.useProjectLayout.clicks()
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        try {
                            openProjectInEditor()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    { ignore -> }
                ).addTo(disposables)
        // The filter drops clicks when there is no URI, which keeps the non-null assertion in
        // showMediaPreview valid. The player is refreshed before the preview opens.
        _binding.previewPlayButton.clicks()
                .filter { savedUri != null }
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .doOnNext { playPreview() }
                .subscribe(
                    { showMediaPreview() },
                    { error -> logPreviewError(error) }
                ).addTo(disposables)
        // throttleWithTimeout waits until 100 ms pass with no further click, so the action fires
        // once after a burst. It fires on a timer thread, hence the switch back to the main
        // thread.
        _binding.backButton.clicks()
                .throttleWithTimeout(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { dismissOnBack() },
                    Throwable::printStackTrace
                ).addTo(disposables)
        _binding.doneText.clicks()
                .throttleWithTimeout(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onDoneClicked() },
                    { logDoneError(it) }
                ).addTo(disposables)
    }

    private fun playPreview() {
        mediaPlayerViewModel.refreshPlayer()
    }

    /**
     * Dismisses any preview already under the same tag so only one is shown. The video is loaded
     * before show, and executePendingTransactions makes the commit take effect at once.
     */
    private fun showMediaPreview() {
        (childFragmentManager.findFragmentByTag("MediaPreviewDialogFragment") as? MediaPreviewFragment)
            ?.dismissAllowingStateLoss()

        val previewDialog = MediaPreviewFragment.newInstance()
        val transaction = childFragmentManager.beginTransaction()
        previewDialog.loadVideo(savedUri!!, videoWidth, videoHeight)
        previewDialog.show(transaction, "MediaPreviewDialogFragment")
        childFragmentManager.executePendingTransactions()
    }

    private fun logPreviewError(error: Throwable) {
        error.printStackTrace()
    }

    private fun dismissOnBack() {
        dismissAllowingStateLoss()
    }

    /**
     * Posts the close event and, when the player is not ready, saves the project before finishing
     * the activity. The analytics event is logged even if the fragment is already detached.
     */
    private fun onDoneClicked() {
        dismissAllowingStateLoss()
        activity?.let {
            EventBus.post(CloseEvent("all"))
            if (!mediaPlayerViewModel.isPlayerReady()) {
                mediaPlayerViewModel.saveProjectOnExit()
            }
            it.finish()
        }
        analyticsExecutor.logEvent(EventTracker.EventType.TEMPLATE_EXPORT_DONE_BTN)
    }

    private fun logDoneError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Description and hashtag are localized from the export info and stay null without it.
     */
    private fun shareVideo() {
        val uri = savedUri ?: return

        val dialog = ShareChooserDialogFragment.newInstance(
            ShareTargetInfo(
                ShareType.EXPORT_SHARE_CHINA,
                uri,
                "video/mp4",
                exportInfo?.getExportDesc(DeviceDetails.getLocaleTag()),
                exportInfo?.getExportHashTag(DeviceDetails.getLocaleTag())
            )
        )

        dialog.show(childFragmentManager, ShareChooserDialogFragment.getTag())
        childFragmentManager.executePendingTransactions()
    }

    /**
     * Builds a one-clip project from the saved file. Its id is the current time, and the item id
     * is the path's hash. Any exception is caught by the click handler.
     */
    private fun openProjectInEditor() {
        val uri = savedUri ?: return

        mediaPlayerViewModel.stopPreview()

        EventBus.post(ShareEvent())
        val project = Project(System.currentTimeMillis())
        val rotation = MediaCodecHelper.getVideoRotation(uri)
        val filepath = FileUri.fromUri(uri).filepath
        val item = VideoItem(filepath, duration, videoWidth, videoHeight, filepath.hashCode().toLong(), MediaItemType.VIDEO, rotation)
        project.addFile(item)
        project.totalDuration = item.duration
        val videoResolution = VideoResolution(item.path, 0, false, item.type)
        // Aspect ratio comes from the resolver's output size, e.g. 1080×1920 gives 0.5625. When
        // both width and height read 0, it falls back to 1.0.
        val ratio = videoResolution.outResolution.width.toDouble() / videoResolution.outResolution.height.toDouble()
        project.configuration.originRatio = if (item.width == 0 && item.height == 0) 1.0 else ratio
        // The editor is launched before the host activity finishes, so control passes straight to
        // the new screen.
        MediaActivity.launch(requireActivity(), project, true)
        analyticsExecutor.logEvent(
            eventType = EventTracker.EventType.PROJECT_EDIT_CLICK,
            param = AnalyticsParam(itemId = templateId, categoryId = categoryId)
        )
        requireActivity().finish()
    }

    /**
     * Streams are disposed before the binding is cleared, so no click handler can run against a
     * null binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
        onDismissCallback?.invoke()
        binding = null
    }

    /**
     * Clears the window background and the dim so only the inflated layout is visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ShareMediaTemplateBinding.inflate(inflater, container, false)
        return _binding.root
    }

    /**
     * Resolution and the push id are not saved, so after recreation they read as -1 and "".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("savedUri", savedUri)
        outState.putParcelable("templateExportInfo", exportInfo)
        outState.putLong("templateId", templateId)
        outState.putInt("categoryId", categoryId)
    }
}
