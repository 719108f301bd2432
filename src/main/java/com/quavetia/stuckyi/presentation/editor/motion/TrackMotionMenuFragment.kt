/*
 * Shows a motion menu with in, out and dynamic entries, each of which opens a TrackMotionFragment
 * in a child container, in one of two modes read from the TrackParam argument. The mode picks a
 * MotionCallbacks implementation, held in currentListener. Lifecycle events, child back stack
 * changes and trim stack changes are all passed through that listener. Click and view model
 * streams are subscribed in onActivityCreated and released in onDestroyView, which also removes
 * the back stack listener and resets the editor phase. A scheme action is handled only after pack
 * lists for all three categories have loaded, and it opens the matching category.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.transform.TransformMode
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.stack.StackChangeBus
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import unnamed.BackPressHandler
import unnamed.EditorMenuItem
import unnamed.EditorMenuMode
import unnamed.EffectCategory
import unnamed.ElementContract
import unnamed.FragmentUi
import unnamed.HistoryStickerPack
import unnamed.ItemsProvider
import unnamed.StickerViewModel2

@Suppress("TooManyFunctions")
class TrackMotionMenuFragment : DaggerFragment(), BackPressHandler {
    @Inject
    lateinit var requestManager: com.bumptech.glide.RequestManager

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var trackMotionViewModel: MotionViewModel

    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var stickerChooserViewModel: StickerViewModel2

    /**
     * Holds every subscription made in onActivityCreated. It is cleared rather than disposed in
     * onDestroyView, so the same container can accept new subscriptions if the view is created
     * again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Starts as Base until onActivityCreated reads saved state or arguments. It is written back in
     * onSaveInstanceState and passed to every TrackMotionFragment this menu opens.
     */
    private var trackParam: TrackMotionFragment.TrackParam = TrackMotionFragment.TrackParam.Base

    /**
     * Callbacks for Base mode. Only a track index of 0 has an effect: it reports a menu type
     * change using the inverse of the timeline expansion flag.
     */
    private val baseListener = object : MotionCallbacks {
        override fun onReady() = Unit

        override fun onCancel() = Unit

        override fun onTrimsUpdated(state: StackChangeBus.ChangeType, trims: List<Trim<*>>?, infos: List<MediaPlayInfo>?) {
            /** do nothing */
        }

        // The index is the child back stack entry count sent by the back stack listener, so 0
        // means no detail fragment is open.
        override fun onTrackSelected(index: Int) {
            if (index == 0) {
                trackMotionViewModel.listener?.onMenuTypeChanged(
                    !mediaViewModel.isTimelineExpanded(),
                    EditorMenuType.TRACK_MOTION
                )
            }
        }
    }

    /**
     * Callbacks for Pip mode. They switch the editor menu between MENU and EDIT states and keep a
     * pip selected after removals, closing the menu when none are left.
     */
    private val pipListener = object : MotionCallbacks {
        override fun onReady() {
            mediaViewModel.setEditorMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.TRACK_MOTION, EditorMenuMode.MENU))
            // requireView is safe here because onReady is only called from onActivityCreated,
            // after the view exists.
            requireView().findViewById<ImageView>(ViewIds.back_iv).setImageDrawable(requireContext().getDrawable(R.drawable.btn_common_tap_back_3))
        }

        // Runs from onDestroyView. It clears the editor menu, puts the trim back into EDIT
        // transform mode and re-emits the current transition value so its observers run again.
        override fun onCancel() {
            mediaViewModel.setEditorMenu(EditorMenuItem.NoneButton())
            pipViewModel.trimListener?.onTrimChanged(TransformMode.EDIT)
            mediaViewModel.transitionFlow.getValue()?.let { mediaViewModel.transitionFlow.onNext(it) }
        }

        // Empty or null trim lists are ignored, and only REMOVE changes lead to any action.
        override fun onTrimsUpdated(state: StackChangeBus.ChangeType, trims: List<Trim<*>>?, infos: List<MediaPlayInfo>?) {
            if (trims.isNullOrEmpty()) return
            when (state) {
                StackChangeBus.ChangeType.REMOVE -> {
                    val pips = mediaViewModel.pipTrims
                    // When the last pip is removed there is nothing left to edit, so the menu pops
                    // itself.
                    if (pips.isEmpty()) {
                        fragmentManager?.popBackStack()
                        return
                    }

                    // A new pip is chosen only when nothing is selected; an existing selection is
                    // kept.
                    if (pipViewModel.selectedId == null) {
                        // select the pip whose start or end lies nearest to the current position
                        val center = mediaViewModel.frameCounter.get()
                        // Distance is measured from the current frame position to the nearer edge
                        // of each pip. For example, with the position at 5,000,000, pip A at
                        // 4,000,000 to 6,500,000 scores 1,000,000 and pip B starting at 5,200,000
                        // scores 200,000, so B wins. On a tie, minByOrNull keeps the first pip in
                        // the list.
                        val candidates = pips.map { trim ->
                            val distance = minOf(
                                abs(center - trim.anchor.startPresentationTimeUsInWorld),
                                abs(center - trim.anchor.endPresentationTimeUs)
                            )
                            trim to distance
                        }.minByOrNull { it.second }?.first
                        if (candidates == null) {
                            fragmentManager?.popBackStack()
                            return
                        }

                        // The selection is stored first, and then the playback listener is given
                        // the same id.
                        pipViewModel.setSelectedId(candidates.id)
                        pipViewModel.playbackListener?.onPositionChanged(candidates.id)
                    }
                }
                else -> Unit
            }
        }

        // Closing the detail returns the menu to MENU mode. Opening a detail resets the motion
        // listener and switches to EDIT mode.
        override fun onTrackSelected(index: Int) {
            if (index == 0) {
                mediaViewModel.setEditorMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.TRACK_MOTION, EditorMenuMode.MENU))
            } else {
                trackMotionViewModel.listener?.onReset()
                mediaViewModel.setEditorMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.TRACK_MOTION, EditorMenuMode.EDIT))
            }
        }
    }

    /**
     * Replaced in onActivityCreated according to trackParam, before onReady is called on it.
     */
    private var currentListener: MotionCallbacks = baseListener

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * An open detail fragment is closed before the menu itself is popped. Both branches return
     * false.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            fragmentManager?.popBackStack()
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Saved state takes priority over arguments, and arguments over the Base default, so the
        // mode survives recreation.
        trackParam = savedInstanceState?.getParcelable<TrackMotionFragment.TrackParam>("track_param")
            ?: arguments?.getParcelable<TrackMotionFragment.TrackParam>("track_param")
            ?: TrackMotionFragment.TrackParam.Base
        currentListener = when (trackParam) {
            TrackMotionFragment.TrackParam.Base -> baseListener
            TrackMotionFragment.TrackParam.Pip -> pipListener
        }
        currentListener.onReady()

        // The trim UI starts visible. The back stack listener below toggles it between VISIBLE and
        // DISABLE.
        trackMotionViewModel.currentTrim = FragmentUi(VisibilityMode.VISIBLE)
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.TRACK_MOTION)
        ((requireView().findViewById<RoundedConstraintLayout>(ViewIds.back_layout)).clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // take(1) lets only the first tap on the back layout pop the menu; later
                        // taps are ignored.
                        fragmentManager?.popBackStack()
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
        ((requireView().findViewById<ConstraintLayout>(ViewIds.frame_in_layout)).clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // throttleFirst drops taps within 500 ms of the previous one.
                        // showFragmentFrom also does nothing while a detail is already shown.
                        showFragmentFrom { TrackMotionFragment.newInstance(EffectCategory.MOTION_IN, trackParam) }
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
        ((requireView().findViewById<ConstraintLayout>(ViewIds.frame_out_layout)).clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showFragmentFrom { TrackMotionFragment.newInstance(EffectCategory.MOTION_OUT, trackParam) }
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
        ((requireView().findViewById<ConstraintLayout>(ViewIds.dynamic_layout)).clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showFragmentFrom { TrackMotionFragment.newInstance(EffectCategory.MOTION_DYNAMIC, trackParam) }
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
        // Whenever the child back stack changes, the trim UI and snackbar are disabled if a detail
        // is open and made visible if none is. The count is then passed on as the track index. For
        // example, opening one detail gives 1, which puts Pip mode into EDIT, and popping it gives
        // 0, which returns to MENU.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            val count = childFragmentManager.backStackEntryCount
            if (count > 0) {
                trackMotionViewModel.currentTrim = FragmentUi(VisibilityMode.DISABLE)
                mediaViewModel.snackbarEvents.onNext(VisibilityMode.DISABLE)
            } else {
                trackMotionViewModel.currentTrim = FragmentUi(VisibilityMode.VISIBLE)
                mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
            }
            currentListener.onTrackSelected(count)
        }.also { childFragmentManager.addOnBackStackChangedListener(it) }
        (mediaViewModel.requestRefresh
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // A refresh request from the editor closes the motion listener.
                        trackMotionViewModel.listener?.onClose()
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
        (mediaViewModel.stack.trimChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Each trim change carries a change type and a trim list. Play infos are
                        // not available from this stream, so null is passed.
                        currentListener.onTrimsUpdated(it.first, it.second, null)
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)

        (Flowables.combineLatest(
                Flowables.combineLatest(
                    stickerChooserViewModel.getPackListSubject(EffectCategory.MOTION_IN.value).take(1L).toFlowable(BackpressureStrategy.LATEST),
                    stickerChooserViewModel.getPackListSubject(EffectCategory.MOTION_OUT.value).filter { it.any { sticker -> sticker.id != HistoryStickerPack.getPackId() } }.take(1L).toFlowable(BackpressureStrategy.LATEST),
                    stickerChooserViewModel.getPackListSubject(EffectCategory.MOTION_DYNAMIC.value).filter { it.any { sticker -> sticker.id != HistoryStickerPack.getPackId() } }.take(1L).toFlowable(BackpressureStrategy.LATEST)
                ),
                schemeDispatcher.observableConsumable.doOnNext { mediaViewModel.loadingSubject.onNext(true) }
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { t: Pair<Triple<List<ItemsProvider<ElementContract>>, List<ItemsProvider<ElementContract>>, List<ItemsProvider<ElementContract>>>, Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>> ->
                        mediaViewModel.loadingSubject.onNext(false)
                        // Each category list is taken once. The out and dynamic lists are only
                        // accepted once they contain a pack other than the history pack. After
                        // that, every new scheme emission reaches this point with those lists.
                        // Loading is switched on for each scheme by doOnNext and switched off
                        // here.
                        val (packAll, act) = t
                        val (packs01, packs2, packs3) = packAll
                        val (newHandler, scheme) = act
                        // The callback tells the handler whether the action was consumed: true for
                        // a CategoryTarget, false for any other action.
                        newHandler(scheme) {
                            if (it is CategoryTarget) {
                                // The three lists are checked in order. Because showFragmentFrom
                                // returns early once a tagged fragment exists, only the first
                                // match opens, with in taking priority over out and out over
                                // dynamic.
                                val ip = packs01.find { pack -> pack.id == it.categoryId }
                                if (ip != null) {
                                    showFragmentFrom { TrackMotionFragment.newInstance(EffectCategory.MOTION_IN, trackParam) }
                                }
                                val ip2 = packs2.find { pack -> pack.id == it.categoryId }
                                if (ip2 != null) {
                                    showFragmentFrom { TrackMotionFragment.newInstance(EffectCategory.MOTION_OUT, trackParam) }
                                }
                                val ip3 = packs3.find { pack -> pack.id == it.categoryId }
                                if (ip3 != null) {
                                    showFragmentFrom { TrackMotionFragment.newInstance(EffectCategory.MOTION_DYNAMIC, trackParam) }
                                }
                                // Returns true for any CategoryTarget, even when no list contains
                                // its category id.
                                true
                            } else {
                                false
                            }
                        }
                    },
                    { e -> e.printStackTrace() }
                )).addTo(disposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_track_motion_menu, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing subscriptions first stops click and stream callbacks from touching a view that
        // is being destroyed.
        disposables.clear()
        backStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null

        // Playback is locked only when the player reports that it is ready.
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        mediaViewModel.loadingSubject.onNext(false)
        // Lets the active mode undo its menu changes. For Pip mode this restores the editor menu
        // and trim state.
        currentListener.onCancel()
        trackMotionViewModel.currentTrim = null
        // Resets the menu type to NONE, undoing the setPhase call made in onActivityCreated.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "track_param" key that onActivityCreated reads first.
        outState.putParcelable("track_param", trackParam)
    }

    /**
     * The fragment is only built when no fragment tagged TrackMotionFragment exists. It replaces
     * the content of fragment_area and becomes the primary navigation fragment. The back stack
     * entry is named with this menu's own tag. executePendingTransactions commits the change
     * immediately, so a second call sees the tag and the back stack listener runs before this
     * method returns.
     */
    private fun showFragmentFrom(function: () -> Fragment) {
        if (childFragmentManager.findFragmentByTag("TrackMotionFragment") != null) {
            return
        }
        val fragment = function()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_area, fragment, "TrackMotionFragment")
        transaction.setPrimaryNavigationFragment(fragment)
            .addToBackStack(tag)
            .commit()
        childFragmentManager.executePendingTransactions()
    }

    companion object {
        /**
         * Stores the mode under "track_param", which onActivityCreated reads when there is no
         * saved state.
         */
        fun newInstance(trackParam: TrackMotionFragment.TrackParam): TrackMotionMenuFragment =
            TrackMotionMenuFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("track_param", trackParam)
                }
            }
    }
}
