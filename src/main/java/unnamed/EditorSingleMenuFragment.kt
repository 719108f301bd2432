/*
 * Hosts one editor sub menu together with a timeline navigator and a playback control bar.
 * newInstance packs the menu type, a timeline position in microseconds and a focused media id into
 * the arguments. onActivityCreated reads them back, saved state first, then attaches the matching
 * child menu fragment, builds a navigator through NavigatorFactory and wires its callbacks into
 * EditorViewModel2. Rx streams from the view model then push playhead, media info, selection and
 * play state into the navigator and views until onDestroyView clears them. The child back stack
 * drives the rest: while it has entries the navigator is hidden, and when it empties this fragment
 * pops itself.
 */
package unnamed

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.EditMediaNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.ThumbnailNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigatorBridge
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.logMenuType
import com.quavetia.stuckyi.presentation.viewmodel.mediaPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.resolveMediaStart
import com.quavetia.stuckyi.presentation.viewmodel.applyVolumeToAll
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.insertMediaAt
import com.quavetia.stuckyi.presentation.viewmodel.updateTrimRange
import com.quavetia.stuckyi.presentation.viewmodel.applyTrimUpdate
import com.quavetia.stuckyi.presentation.viewmodel.getTrackCountSignal
import com.quavetia.stuckyi.presentation.viewmodel.ResourceViewModel
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * Implements BackPressHandler so the host can offer a back press here first; a false result leaves
 * the press to the caller.
 */
class EditorSingleMenuFragment : DaggerFragment(), BackPressHandler {

    companion object {
        private val TAG = "EditorSingleMenuFragment"
        fun getTagName() = TAG

        /**
         * A null selectedMediaHashId is stored as 0, because Bundle.putInt needs a plain Int, and
         * onActivityCreated treats 0 as no focus. Example: newInstance(MEDIA_SPEED, 1_500_000L,
         * null) gives arguments menuType=MEDIA_SPEED, timeline=1500000, focusMediaHashId=0, so
         * setSelectedInfo is skipped.
         */
        fun newInstance(type: EditorMenuType, timelinePosUs: Long, selectedMediaHashId: Int?) =
            EditorSingleMenuFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("menuType", type)
                bundle.putLong("timeline", timelinePosUs)
                if (selectedMediaHashId == null) {
                    bundle.putInt("focusMediaHashId", 0)
                } else {
                    bundle.putInt("focusMediaHashId", selectedMediaHashId)
                }

                arguments = bundle
            }
    }

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorMediaPlayInfoViewModel: ResourceViewModel

    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    @Inject
    lateinit var displayHelper: DimensionConverter

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * callbacks that can fire late read _binding instead.
     */
    private var _binding: EditorSingleMenuBinding? = null
    private val binding get() = _binding!!
    /**
     * Created once per view in onActivityCreated and nulled in onDestroyView; every use below goes
     * through a safe call or a type check, so calls while it is null are skipped.
     */
    private var navigator: BaseNavigator? = null
    /**
     * Set after the first popping listener is added and never reset, so a recreated view on the
     * same instance does not add a second one.
     */
    private var parentPopListenerAdded = false

    /**
     * Holds every subscription made in onActivityCreated; onDestroyView clears it, and clear,
     * unlike dispose, leaves it usable for the next view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Asks the first attached sub menu, checked in the order speed, audio amplification, rotate,
     * scale, to handle back and returns its answer unchanged. A menu tagged CustomFilterFragment
     * is not asked and falls through to the pop below.
     */
    override fun onBackPressed(): Boolean {
        childFragmentManager.findFragmentByTag("MediaSpeedFragment")?.let {
            return (it as BackPressHandler).onBackPressed()
        }
        childFragmentManager.findFragmentByTag("MediaAudioAmplificationFragment")?.let {
            return (it as BackPressHandler).onBackPressed()
        }
        childFragmentManager.findFragmentByTag("CanvasRotateFragment")?.let {
            return (it as BackPressHandler).onBackPressed()
        }
        childFragmentManager.findFragmentByTag("EditorScaleFragment")?.let {
            return (it as BackPressHandler).onBackPressed()
        }

        // No known sub menu handled back, so this pops the child stack (its back-stack listener then
        // closes this fragment), returning false so the caller still handles the press.
        childFragmentManager?.popBackStackImmediate()

        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EditorSingleMenuBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the view, so it must run after onCreateView; requireView throws otherwise.
        applyNavigationHeight()
        // When neither saved state nor arguments hold a menu type, CANVAS_SCALE is used, which
        // showMenuFragment maps to the scale menu.
        val menuType: EditorMenuType = savedInstanceState?.getParcelable("menuType")
            ?: arguments?.getParcelable<EditorMenuType>("menuType")
            ?: EditorMenuType.CANVAS_SCALE

        // Bundle.getLong returns 0 for a missing key rather than null, so with saved state present
        // the arguments value is never read; onSaveInstanceState always writes this key.
        editorMediaPlayInfoViewModel.styleId = (
            savedInstanceState?.getLong("timeline") ?: arguments?.getLong("timeline") ?: 0L
        )
        // Unlike the timeline, the saved key is checked with containsKey first.
        // onSaveInstanceState does not write it, so after a restore the value comes from the
        // arguments.
        val focusMediaHashId =
            savedInstanceState?.takeIf { it.containsKey("focusMediaHashId") }?.getInt("focusMediaHashId")
                ?: arguments?.getInt("focusMediaHashId")
            ?: 0
        // 0 is the no-selection value written by newInstance.
        if (focusMediaHashId != 0) {
            mediaViewModel.setSelectedInfo(focusMediaHashId)
        }

        editorMediaPlayInfoViewModel.setMenuType(menuType)
        // Adds the child menu only if its tag is absent, so a restored child fragment is not added
        // twice.
        showMenuFragment(R.id.media_editor_sub_fragment_area, menuType)
        mediaViewModel.setPhase(ProjectPhase.EDITOR, menuType)

        mediaViewModel.logMenuType(menuType)

        // Sets the control bar's initial enabled state from the current frame counter and project
        // length; the transitionFlow stream below refreshes it with each new timeline position.
        binding.mediaControlBar.updateEnabled(mediaViewModel.frameCounter.get(), mediaViewModel.projectDurationUs)
        // When the last child entry is popped, this fragment pops itself from the parent manager
        // and shows the snackbar again; any other back-stack change disables the snackbar.
        if (!parentPopListenerAdded) childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                fragmentManager?.popBackStack()
                mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
                return@addOnBackStackChangedListener
            }
            mediaViewModel.snackbarEvents.onNext(VisibilityMode.DISABLE)
        }
        parentPopListenerAdded = true

        // The navigator is created only when none exists. It is cleared with the view, so each new
        // view gets its own instance.
        if (navigator == null) {
            navigator = NavigatorFactory.create(menuType, binding.timelineView, mediaViewModel)
        }

        // bindPlayer and the two calls after this block run for every navigator type, while the
        // callbacks inside the type check are installed only on an EditMediaNavigatorBridge.
        navigator?.apply {
            bindPlayer(frameThumbnailProvider)
            if (this is EditMediaNavigatorBridge) {
                // insertMediaAt may return null, in which case nothing moves. Otherwise the second
                // value of the pair is used as a time: the navigator animates to it, and only when
                // that animation ends are the player position, seek and timestamp set to it. A
                // null animator skips those updates.
                setInsertCallback { index, durationUs, mimeType ->
                    val pair =
                        mediaViewModel.insertMediaAt(index, durationUs, mimeType)
                    pair?.let { p ->
                        createAnimator(p.second)?.apply {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) = Unit

                                // _binding is read with safe calls because the animation may end
                                // after the view is destroyed.
                                override fun onAnimationEnd(animation: Animator) {
                                    mediaViewModel.applyPlaybackPosition(p.second)
                                    mediaViewModel.seekPlayback(p.second)
                                    _binding?.currentTimeStamp?.setCurrentTime(p.second)
                                }

                                override fun onAnimationCancel(animation: Animator) = Unit
                                override fun onAnimationStart(animation: Animator) = Unit
                            })
                        }
                    }
                }

                // A null selection just clears the selection; a non-null one also resolves the
                // clip start and animates the timeline there.
                setSelectCallback {
                    mediaViewModel.setSelectedInfo(it)
                    if (it != null) {
                        val start =
                            mediaViewModel.resolveMediaStart(it, false)
                        createAnimator(start)
                    }
                }
                // The timestamp is updated only while the view exists, since binding would throw
                // after onDestroyView.
                setSeekCallback { timeUs, fromUser ->
                    mediaViewModel.seekTo(timeUs, fromUser)
                    if (_binding != null) {
                        binding.currentTimeStamp.setCurrentTime(timeUs)
                    }
                }
                // Playhead moves are published to positionEvents, which the subscription below
                // feeds back into a TimelineNavigatorBridge.
                setPlayheadCallback { timeUs ->
                    mediaViewModel.positionEvents.onNext(timeUs)
                }
                setPlayheadCommitCallback { index, timeUs ->
                    mediaViewModel.updateTrimRange(index, timeUs)
                }
                setAudioTapCallback {
                    mediaViewModel.applyVolumeToAll(false)
                }
                // The cover cell before the first clip opens the editor's cover page.
                setOnPhaseUpdateListener {
                    (parentFragment as? com.quavetia.stuckyi.presentation.editor.MediaFragment)?.openMenu(EditorMenuType.COVER)
                }
                // Copies the view model's current index into the new navigator; when an index
                // exists, its start is resolved below as well.
                setSelectedIndex(mediaViewModel.strategyIndex)
                setIndexChangeCallback { timeUs, fromUser ->
                    mediaViewModel.applyTrimUpdate(timeUs, fromUser)
                }
                if (mediaViewModel.strategyIndex != null) {
                    mediaViewModel.resolveMediaStart(mediaViewModel.strategyIndex!!, false)
                }
            }
            // Moves the navigator to the timeline position restored above, then hands it to the
            // play-info view model.
            onPlayheadMove(editorMediaPlayInfoViewModel.styleId)
            editorMediaPlayInfoViewModel.handleNavigation(this)
        }

        // The filter reads navigator on each item, so events are dropped while the navigator is
        // not a TimelineNavigatorBridge. Here and below the work sits in doOnNext, and the error
        // handler prints the error, which also ends that stream.
        mediaViewModel.positionEvents
            .filter { navigator is TimelineNavigatorBridge }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                (navigator as TimelineNavigatorBridge).setPlayhead(it)
            }
            .subscribe({

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        mediaViewModel.mediaPlayInfo
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                navigator?.setMediaInfo(it)
            }
            .subscribe({

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // Each transition stores its timeline as styleId, which onSaveInstanceState writes out, so
        // a restore resumes at the last shown position. The navigator playhead moves only when
        // shouldApply() is true, but the timestamp, end time and control bar are updated for every
        // item.
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                editorMediaPlayInfoViewModel.styleId = it.timeline

                if (it.shouldApply()) {
                    navigator?.onPlayheadMove(it.timeline)
                }
                binding.currentTimeStamp.setCurrentTime(it.timeline)
                navigator?.onPlayheadCommit(it.worldEndTime)
                binding.currentTimeStamp.setEndTime(it.worldEndTime)
            }
            .doOnNext {
                binding.mediaControlBar.updateEnabled(it.timeline, mediaViewModel.projectDurationUs)
            }
            .subscribe({

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        mediaViewModel.mediaInfoListState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                navigator?.setMediaInfoList(it)
            }
            .subscribe({

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // Each emitted value is passed straight to navigator.selectItem.
        mediaViewModel.getTrackCountSignal()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                navigator?.selectItem(it)
            }
            .addTo(disposables)

        // The emitted hash itself is not used: each emission only triggers a fresh read of
        // strategyIndex, which goes to setSelectedIndex or setSelectedHash depending on the
        // navigator type; other navigator types get nothing.
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                navigator != null && mediaViewModel.strategyIndex != null
            }
            .map {
                mediaViewModel.strategyIndex
            }
            .doOnNext {
                if (navigator is EditMediaNavigatorBridge) {
                    (navigator as EditMediaNavigatorBridge).setSelectedIndex(
                        it
                    )
                } else if (navigator is ThumbnailNavigatorBridge) {
                    (navigator as ThumbnailNavigatorBridge).setSelectedHash(
                        it
                    )
                }
            }
            .subscribe({

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // A play tap first signals eventSubject, then toggles playback.
        binding.mediaControlBar.playClick
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                editorMediaPlayInfoViewModel.eventSubject.onNext(Unit)
                mediaViewModel.togglePlayback()
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        binding.mediaControlBar.seekClipClick
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mediaViewModel.seekToClip(it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // distinctUntilChanged drops repeated states, so the icon is set only when the playback
        // state changes; the control bar receives the inverse of the emitted value.
        mediaViewModel.playState
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                binding.mediaControlBar.setPlayIcon(!it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * Adds the sub menu fragment for [type] into [containerId], unless one with the same tag is already attached.
     */
    private fun showMenuFragment(containerId: Int, type: EditorMenuType) {
        // The first four tags must match the lookups in onBackPressed. Any other menu type throws.
        val tag = when (type) {
            EditorMenuType.MEDIA_SPEED -> "MediaSpeedFragment"
            EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> "MediaAudioAmplificationFragment"
            EditorMenuType.CANVAS_ROTATE -> "CanvasRotateFragment"
            EditorMenuType.CANVAS_SCALE -> "EditorScaleFragment"
            EditorMenuType.CUSTOM_FILTER -> "CustomFilterFragment"
            else -> throw IllegalArgumentException("EditorMediaFragment has not associated menu type. $type")
        }
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        val fragment: DaggerFragment = when (type) {
            EditorMenuType.MEDIA_SPEED -> MediaSpeedFragment.newInstance()
            EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> AudioAmplificationFragment.create()
            EditorMenuType.CANVAS_ROTATE -> RotateFragment.newInstance()
            EditorMenuType.CANVAS_SCALE -> MediaOutlineFragment.createFragment()
            EditorMenuType.CUSTOM_FILTER -> FilterEditFragment.create()
            else -> RotateFragment.newInstance()
        }
        // The entry goes on the back stack under the same tag, so popping it empties the child
        // stack and fires the listener that closes this fragment.
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(containerId, fragment, tag)
        val shownTransaction = transaction.show(fragment)
        shownTransaction.addToBackStack(tag)
        shownTransaction.commit()
    }

    /**
     * Shows the navigator on each resume; onPause hides it again.
     */
    override fun onResume() {
        super.onResume()
        navigator?.show()
    }

    /**
     * Before hiding, an edit navigator publishes its selected trim to positionEvents, so listeners
     * see the last trim position at pause.
     */
    override fun onPause() {
        super.onPause()
        navigator?.apply {
            if (this is EditMediaNavigatorBridge) {
                mediaViewModel.positionEvents.onNext(this.getSelectedTrim())
            }
            hide()
        }
    }

    /**
     * Picks one of two dimension resources depending on whether the timeline is expanded and
     * truncates the float with toInt; assigning layoutParams again makes the view apply the new
     * height.
     */
    private fun applyNavigationHeight() {
        requireView().findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.navi_Layout).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = if (mediaViewModel.isTimelineExpanded()) {
                resources.getDimension(R.dimen.navigation_area_height_expand)
            } else {
                resources.getDimension(R.dimen.navigation_area_height_collapse)
            }.toInt()
            requireView().findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.navi_Layout).layoutParams = params
        }
    }

    /**
     * Locks playback only if the player is ready, switches the phase back to PLAY and clears
     * subscriptions before the binding is nulled, so no stream writes to a destroyed view. The
     * navigator is dropped as well, so the next view builds a new one.
     */
    override fun onDestroyView() {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        mediaViewModel.setPhase(ProjectPhase.PLAY)
        disposables.clear()
        mediaViewModel
            .toastSubject
            .onNext(ToastDisplay(false))
        super.onDestroyView()
        _binding = null
        navigator = null
    }

    /**
     * menuType is written only when the view model holds one, otherwise a restore falls back to
     * the arguments; the timeline is always written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        editorMediaPlayInfoViewModel.menuType.value?.let {
            outState.putParcelable("menuType", it)
        }
        outState.putLong("timeline", editorMediaPlayInfoViewModel.styleId)
    }

    /**
     * Hides the navigator while any child entry is on the back stack and shows it once the stack
     * is empty; this listener is added each time a view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                navigator?.show()
            } else {
                navigator?.hide()
            }
        }
    }
}
