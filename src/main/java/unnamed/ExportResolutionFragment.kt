/*
 * Lets the user pick an export resolution and frame rate, both stored in EditorViewModel2, and
 * shows an estimated output file size. Resolution taps pass checkResolutionSupported before
 * applyResolution, which re-highlights the items, updates the size label and then calls
 * adjustFpsForResolution to fit the fps to the new resolution, moving the seek bar when it
 * changes. User seek-bar moves take the same adjustFpsForResolution path and end in applyFps.
 * baseSpeed, set once in onViewCreated, is the ratio given to every computeScaledSize call, so
 * support checks, fps fitting and the size estimate all share it.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import android.graphics.Color
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.config.FrameRate
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.data.local.ExportPreferences
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.Locale
import javax.inject.Inject

/**
 * Export settings panel for resolution and fps, with an estimated file size. In this class
 * exportResolution holds the selected resolution and exportFps the selected fps.
 */
class ExportResolutionFragment : DaggerFragment(), BackPressHandler {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding: FragmentMediaResolutionBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, and every UI helper below reads
     * the views through it.
     */
    private val requireBinding: FragmentMediaResolutionBinding get() = binding!!

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    /**
     * Receives one event per accepted resolution or fps change, through trackResolutionChange.
     */
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var sharedComponent: AppPreferences

    /**
     * Supplies the per-resolution factor that updateSizeLabel multiplies into the raw size
     * estimate.
     */
    @Inject
    lateinit var exportPrefs: ExportPreferences

    /**
     * Cleared in onDestroyView, so click subscriptions end with the view, and disposed in
     * onDestroy.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Circle background for the selected resolution item; inactiveRes is the one for a deselected
     * item.
     */
    private val activeRes: Int = Color.parseColor("#ffffff")
    private val inactiveRes: Int = Color.parseColor("#222222")
    /**
     * Stays 1.0 until onViewCreated replaces it, and every scaled-size computation reads it.
     */
    private var baseSpeed: Double = 1.0

    companion object {
        fun newInstance(): ExportResolutionFragment {
            return ExportResolutionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = FragmentMediaResolutionBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        // Runs before binding is nulled so that no click subscription, which reads requireBinding,
        // can fire after the view is gone; clear, unlike dispose, leaves the composite usable for
        // a recreated view.
        disposable.clear()
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed only here, after which nothing more can be added to it.
        disposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null or negative picked ratio means there is none, so the project's ratio is used, or
        // 1.0 when there is no project.
        baseSpeed = mediaViewModel.previewRatio.value ?: -1.0
        if (baseSpeed < 0) {
            baseSpeed = mediaViewModel.project?.configuration?.projectRatio ?: 1.0
        }
        // Block-layer taps are sent to the shared back-press subject, the same path as
        // onBackPressed.
        DisposableUtils.addDisposable(requireBinding.blockLayer.clicks().subscribe { onBlockClicked() }, disposable)

        // Must come after baseSpeed is set, because setupClicks ends with refreshResolutionItems,
        // whose size estimate is scaled by baseSpeed.
        setupClicks()

        setupSeekBar()
    }

    private fun onBlockClicked() {
        mediaViewModel.getBackPressSubject().onNext(Unit)
    }

    private fun setupClicks() {
        // Each of the six items follows the same pattern: a click that fails
        // checkResolutionSupported is dropped, so the selection and view model stay unchanged.
        DisposableUtils.addDisposable(
            requireBinding.p360Layout.clicks().filter {
                checkResolutionSupported(Resolution.P360.resolution)
            }.subscribe {
                applyResolution(Resolution.P360.resolution)
            },
            disposable
        )

        DisposableUtils.addDisposable(
            requireBinding.p480Layout.clicks().filter {
                checkResolutionSupported(Resolution.P480.resolution)
            }.subscribe {
                applyResolution(Resolution.P480.resolution)
            },
            disposable
        )

        DisposableUtils.addDisposable(
            requireBinding.p720Layout.clicks().filter {
                checkResolutionSupported(Resolution.P720.resolution)
            }.subscribe {
                applyResolution(Resolution.P720.resolution)
            },
            disposable
        )

        DisposableUtils.addDisposable(
            requireBinding.p1080Layout.clicks().filter {
                checkResolutionSupported(Resolution.P1080.resolution)
            }.subscribe {
                applyResolution(Resolution.P1080.resolution)
            },
            disposable
        )

        DisposableUtils.addDisposable(
            requireBinding.p1440Layout.clicks().filter {
                checkResolutionSupported(Resolution.P1440.resolution)
            }.subscribe {
                applyResolution(Resolution.P1440.resolution)
            },
            disposable
        )

        DisposableUtils.addDisposable(
            requireBinding.p2160Layout.clicks().filter {
                checkResolutionSupported(Resolution.P2160.resolution)
            }.subscribe {
                applyResolution(Resolution.P2160.resolution)
            },
            disposable
        )

        // Only the 1440 and 2160 items are hidden when unsupported; the other four are always
        // shown, though their click filters still check support.
        if (!PluginConfig.supportedResolutions.contains(Resolution.P1440)) {
            requireBinding.p1440Layout.setGone()
        }
        if (!PluginConfig.supportedResolutions.contains(Resolution.P2160)) {
            requireBinding.p2160Layout.setGone()
        }

        // 0 is passed as the previous resolution, so, unless a Resolution entry has the value 0,
        // dimResolutionItem changes nothing and only the current item is highlighted.
        refreshResolutionItems(0, mediaViewModel.exportResolution)
    }

    override fun onBackPressed(): Boolean {
        // Always returns false after emitting, whatever the subject's subscribers do.
        mediaViewModel.getBackPressSubject().onNext(Unit)
        return false
    }

    // ── 해상도 지원 여부 검증 ──────────────────────────────────────────────────

    /**
     * 현재 speed 기준으로 [targetResolution]이 지원 가능한지 확인한다.
     * 출력 사이즈를 산출할 수 없으면 "unavailable_resolution_desc" 토스트를 표시한다.
     *
     * @param targetResolution 검증할 해상도
     * @return 지원 가능하면 true, 아니면 false
     */
    private fun checkResolutionSupported(targetResolution: Int): Boolean {
        // PluginConfig.supportedResolutions 에 포함된 해상도만 허용
        if (PluginConfig.supportedResolutions.none { it.resolution == targetResolution }) return false

        // The target resolution goes in as originWidth and is scaled by baseSpeed; only a null
        // result counts as unsupported here.
        val size = MediaCodecHelper.computeScaledSize(
            originWidth = targetResolution,
            ratio = baseSpeed
        )

        if (size == null) {
            Toast.makeText(context, R.string.unavailable_resolution_desc, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun trackResolutionChange(resolution: Int, fps: Int) {
        // For example, resolution 720 with fps 30 is logged as the type "resolution(720),fps(30)".
        analyticsExecutor.logEvent(
            eventType = EventTracker.EventType.MAIN_EXPORTSET_RESOLUTION,
            param = AnalyticsParam(
                type = "resolution($resolution),fps($fps)"
            )
        )
    }

    /**
     * Writes the estimated export size for the given resolution and fps; when no scaled size can
     * be computed it returns early and the label keeps its previous text.
     */
    private fun updateSizeLabel(resolution: Int, fps: Int) {
        val cameraSize = MediaCodecHelper.computeScaledSize(resolution, baseSpeed) ?: return

        val rawBytes = DeviceStorage.estimateRawSize(
            width = cameraSize.width,
            height = cameraSize.height,
            channel = fps,
            durationInUs = mediaViewModel.projectDurationUs
        )

        // For example, a scaled product of 524,288,000 bytes gives 500.0 MB.
        val scaledBytes = exportPrefs.getExportScaleFactor(resolution) * rawBytes
        val megaBytes = scaledBytes / 1024f / 1024f

        // The switch happens at 1000 MB but divides by 1024, so 1010 MB shows as "1.0GB" (1010 /
        // 1024 ≈ 0.99).
        if (megaBytes >= 1000f) {
            val gb = megaBytes / 1024f
            requireBinding.expectedFileSize.text = String.format(Locale.US, "%.1fGB", gb)
        } else {
            requireBinding.expectedFileSize.text = String.format(Locale.US, "%.1fMB", megaBytes)
        }
    }

    private fun applyFps(fps: Int) {
        // Only a real change reaches the view model, analytics and the size label, so repeated
        // calls with the same fps do nothing.
        if (mediaViewModel.exportFps != fps) {
            mediaViewModel.setExportFps(fps)
            trackResolutionChange(mediaViewModel.exportResolution, fps)
            updateSizeLabel(mediaViewModel.exportResolution, fps)
        }
    }

    private fun applyResolution(resolution: Int) {
        // Read before setExportResolution so refreshResolutionItems can dim the previously
        // selected item.
        val current = mediaViewModel.exportResolution
        if (current != resolution) {
            mediaViewModel.setExportResolution(resolution)
            trackResolutionChange(resolution, mediaViewModel.exportFps)
            refreshResolutionItems(current, resolution)

            // Runs after the view model holds the new resolution, fitting the current fps to it.
            adjustFpsForResolution(mediaViewModel.exportFps, resolution)
        }
    }

    private fun adjustFpsForResolution(currentFps: Int, resolution: Int) {
        // Falls back to F30 when no scaled size exists for this resolution and baseSpeed.
        val validFps = findClosestFps(currentFps, resolution) ?: FrameRate.F30.fps

        if (validFps != currentFps) {
            // The toast is shown whenever the fps must change, even if the seek bar and view model
            // then stay unchanged because validFps is not a FrameRate value.
            Toast.makeText(context, R.string.unavailable_fps_desc, Toast.LENGTH_SHORT).show()
            // The seek-bar value is the FrameRate index, so the bar is moved to the index of the
            // fitted fps.
            val fpsIndex = FrameRate.values().indexOfFirst { it.fps == validFps }
            if (fpsIndex != -1) {
                val d = fpsIndex.toDouble()
                requireBinding.fpsSeekBar.setProgress(d)
                applyFps(validFps)
            }
        } else {
            // Coming from applyResolution this equals exportFps, so applyFps does nothing.
            // Coming from the seek bar it applies the fps the user picked.
            applyFps(currentFps)
        }
    }

    private fun refreshResolutionItems(oldRes: Int, newRes: Int) {
        // The label uses the new resolution with the current exportFps, before any fps fitting
        // that may follow.
        updateSizeLabel(newRes, mediaViewModel.exportFps)

        dimResolutionItem(oldRes)
        highlightResolutionItem(newRes)

        // Every circle is invalidated, not only the dimmed and highlighted ones, so each redraws
        // with its current background.
        requireBinding.p360Circle.invalidate()
        requireBinding.p480Circle.invalidate()
        requireBinding.p720Circle.invalidate()
        requireBinding.p1080Circle.invalidate()
        requireBinding.p1440Circle.invalidate()
        requireBinding.p2160Circle.invalidate()
    }

    private fun dimResolutionItem(resolution: Int) {
        // A resolution matching no item leaves every item as it is.
        if (resolution == Resolution.P360.resolution) {
            requireBinding.p360Circle.setClippedBackgroundColor(inactiveRes)
            dimView(requireBinding.p360Text)
            dimView(requireBinding.p360CircleText)
        } else if (resolution == Resolution.P480.resolution) {
            requireBinding.p480Circle.setClippedBackgroundColor(inactiveRes)
            dimView(requireBinding.p480Text)
            dimView(requireBinding.p480CircleText)
        } else if (resolution == Resolution.P720.resolution) {
            requireBinding.p720Circle.setClippedBackgroundColor(inactiveRes)
            dimView(requireBinding.p720Text)
            dimView(requireBinding.p720CircleText)
        } else if (resolution == Resolution.P1080.resolution) {
            requireBinding.p1080Circle.setClippedBackgroundColor(inactiveRes)
            dimView(requireBinding.p1080Text)
            dimView(requireBinding.p1080CircleText)
        } else if (resolution == Resolution.P1440.resolution) {
            requireBinding.p1440Circle.setClippedBackgroundColor(inactiveRes)
            dimView(requireBinding.p1440Text)
            dimView(requireBinding.p1440CircleText)
        } else if (resolution == Resolution.P2160.resolution) {
            requireBinding.p2160Circle.setClippedBackgroundColor(inactiveRes)
            dimView(requireBinding.p2160Text)
            dimView(requireBinding.p2160CircleText)
        }
    }

    private fun dimView(view: TextView) {
        // The reduced alpha and cleared selection are exactly what highlightView reverses.
        view.alpha = 0.4f
        view.isSelected = false
    }

    private fun highlightResolutionItem(resolution: Int) {
        if (resolution == Resolution.P360.resolution) {
            requireBinding.p360Circle.setClippedBackgroundColor(activeRes)
            highlightView(requireBinding.p360Text)
            highlightView(requireBinding.p360CircleText)
        } else if (resolution == Resolution.P480.resolution) {
            requireBinding.p480Circle.setClippedBackgroundColor(activeRes)
            highlightView(requireBinding.p480Text)
            highlightView(requireBinding.p480CircleText)
        } else if (resolution == Resolution.P720.resolution) {
            requireBinding.p720Circle.setClippedBackgroundColor(activeRes)
            highlightView(requireBinding.p720Text)
            highlightView(requireBinding.p720CircleText)
        } else if (resolution == Resolution.P1080.resolution) {
            requireBinding.p1080Circle.setClippedBackgroundColor(activeRes)
            highlightView(requireBinding.p1080Text)
            highlightView(requireBinding.p1080CircleText)
        } else if (resolution == Resolution.P1440.resolution) {
            requireBinding.p1440Circle.setClippedBackgroundColor(activeRes)
            highlightView(requireBinding.p1440Text)
            highlightView(requireBinding.p1440CircleText)
        } else if (resolution == Resolution.P2160.resolution) {
            requireBinding.p2160Circle.setClippedBackgroundColor(activeRes)
            highlightView(requireBinding.p2160Text)
            highlightView(requireBinding.p2160CircleText)
        }
    }

    private fun highlightView(view: TextView) {
        view.alpha = 1f
        view.isSelected = true
    }

    /**
     * Returns null when the resolution cannot be scaled by baseSpeed; otherwise MediaCodecHelper
     * picks among all FrameRate values using the scaled width, height and reference fps.
     */
    private fun findClosestFps(refFps: Int, targetResolution: Int): Int? {
        val size = MediaCodecHelper.computeScaledSize(targetResolution, baseSpeed)
            ?: return null

        // Candidates are every FrameRate fps in declaration order, regardless of the target size.
        val candidates = FrameRate.values().map { it.fps }.toMutableList()

        return MediaCodecHelper.findNearestCandidate(size.width, size.height, refFps, candidates)
    }

    private fun setupSeekBar() {
        requireBinding.fpsSeekBar.apply {
            sourceType = CenterPointSeekBar.SourceType.ALWAYS_ENABLE
            lineCenterY = 16f.dpToPx(requireContext())
            notifyWhileDragging = false
            disableClickPoint = false
            disableBubble = true
            selectTextColor = Color.parseColor("#ffffff")
            // Spans FrameRate indexes 0 to lastIndex; it is used only below to compute the
            // starting position.
            val valueRange = Range(0.0, (FrameRate.values().lastIndex).toDouble())
            valueToText = ValueToTextMapper
            progressToValue = ProgressToValueMapper
            valueToProgress = ValueToProgressMapper
            magneticArray = arrayOf(0.0, 0.25, 0.5, 0.75, 1.0)
            // Only user-made changes act; setProgress calls from code are ignored here by the
            // isFromUser check.
            listener = { value, isFromUser ->
                if (isFromUser) {
                    // The value is truncated to a FrameRate index, and an index outside the values
                    // falls back to F30.
                    val fps = FrameRate.values().getOrNull(value.toInt())?.fps ?: FrameRate.F30.fps
                    adjustFpsForResolution(fps, mediaViewModel.exportResolution)
                }
            }

            val currentFps = mediaViewModel.exportFps
            // An exportFps matching no FrameRate starts the bar at F30.
            val index = FrameRate.values().find { it.fps == currentFps } ?: FrameRate.F30
            // Normalizing the ordinal and mapping it back onto 0..lastIndex gives the ordinal
            // itself; for example, with five rates and ordinal 2, p is 0.5 and progress is 0 + 0.5
            // × 4 = 2.0.
            val progress = (index.ordinal.toDouble() / (FrameRate.values().size - 1))
                .let { p -> valueRange.lower + (p * (valueRange.upper - valueRange.lower)) }


            // progressToValue is the rounding mapper set above, so the bar starts on a whole
            // index; the plain progress is used only when no mapper is set.
            this@apply.setProgress(progressToValue?.invoke(progress) ?: progress)
        }
    }
}
