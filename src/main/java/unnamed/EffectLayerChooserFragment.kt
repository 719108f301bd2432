/*
 * Lets the user choose which layer of the edited media an effect trim is drawn on, from a
 * horizontal list with an all entry, the main media when play info exists, and each
 * picture-in-picture trim that overlaps the effect in time. onViewCreated looks up the GroupTrim
 * by the id in its arguments, snapshots its anchor, builds the items through buildLayerItems and
 * preselects the one matching the current anchor. Each tap on a different item replaces the trim's
 * effectDrawAnchor, upserts the trim into mediaViewModel, then either requests detection or
 * releases the player. onDestroyView keeps or rolls back the change, depending on whether the
 * submit button set submitted before the fragment was popped.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import javax.inject.Inject
import unnamed.EventTracker.EventType
import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.requestMediaDetection
import com.quavetia.stuckyi.presentation.viewmodel.requestPipDetection
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

class EffectLayerChooserFragment : BaseFragment(), BackPressHandler {
    /**
     * Holds the play-state, click and title-bar subscriptions, and is disposed in onDestroyView
     * before the binding is cleared.
     */
    private val disposables = CompositeDisposable()

    private var _binding: FragmentEffectChooserBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which set and then null _binding; reading
     * it outside that window throws.
     */
    private val binding: FragmentEffectChooserBinding
        get() {
            return _binding!!
        }

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var stickerViewModel: StickerTrimViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Created in onViewCreated; the click filter also reads it to skip taps on the item that is
     * already selected.
     */
    private var layerListAdapter: LayerListAdapter? = null
    /**
     * The effect trim being edited, changed in place on each layer tap and upserted under its
     * anchor's mediaKey; stays null when the fragment has no arguments.
     */
    private var groupTrim: GroupTrim? = null
    /**
     * Snapshot taken before any tap replaces the anchor, so a cancel can restore it and a submit
     * can check for a change; null when the trim had no anchor.
     */
    private var originalAnchor: EffectDrawAnchor? = null
    /**
     * Only the submit button sets this; back press and the navigate button clear it, and
     * onDestroyView reads it to choose between keeping and rolling back.
     */
    private var submitted = false

    /**
     * Back counts as a cancel: submitted is cleared and the fragment is popped, and the rollback
     * itself happens in onDestroyView.
     */
    override fun onBackPressed(): Boolean {
        submitted = false
        parentFragmentManager.popBackStack()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEffectChooserBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Every exit path ends here (submit, navigate, back press, or a trim that was not found), so
     * all commit and rollback work is done in this method.
     */
    override fun onDestroyView() {
        mediaViewModel.disposeExportSubscription()
        mediaViewModel.setMenuType(EditorMenuType.EFFECT)
        if (submitted) {
            groupTrim?.let { groupTrim ->
                if (groupTrim.source.effectDrawAnchor != null && groupTrim.source.effectDrawAnchor != originalAnchor) {
                    mediaViewModel.upsertTrim(groupTrim.anchor.mediaKey, groupTrim)
                    analyticsExecutor.logEvent(
                        EventType.SEND_ALL_KEEP_EVENTS
                    )
                    mediaViewModel.onStackChanged(
                        EditorLabel.EffectLabel.EffectPipObjectLabel
                    )
                } else {
                    analyticsExecutor.logEvent(
                        EventType.CLEAR_KEEP_EVENTS
                    )
                }
            }
        } else {
            // Cancel path: the snapshot anchor is put back, which may be null, and upserted, so
            // the view model again holds the trim as it was on entry.
            mediaViewModel.clearPlayback(true)

            groupTrim?.let { groupTrim ->
                groupTrim.source.effectDrawAnchor = originalAnchor
                mediaViewModel.upsertTrim(groupTrim.anchor.mediaKey, groupTrim)
                mediaViewModel.releasePlayer()
                stickerViewModel.getCompletionListener()?.onComplete()
            }

            analyticsExecutor.logEvent(
                EventType.CLEAR_KEEP_EVENTS
            )
        }
        // Undoes the DISABLE sent at the end of onViewCreated.
        mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
        // Stops every subscription before the binding is nulled below, so no handler runs against
        // a destroyed view.
        disposables.dispose()
        // Drops the completion listener that the tap handler and the cancel path invoke.
        stickerViewModel.setCompletionListener(null)
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so this is null only when arguments itself is
        // null.
        val groupTrimId = arguments
            ?.getInt(INSTANCE_EFFECT_ID)

        arguments?.let {
            groupTrimId?.let { id ->
                val trim = mediaViewModel.findTrimById(id) as? GroupTrim

                // The id does not resolve to a GroupTrim, so the fragment leaves at once;
                // onDestroyView still runs with groupTrim null and only logs CLEAR_KEEP_EVENTS.
                if (trim == null) {
                    parentFragmentManager.popBackStack()
                    return
                }
                groupTrim = trim
            }
        }

        mediaViewModel.setMenuType(EditorMenuType.EFFECT_LAYER)

        // Taken before any tap and compared or restored in onDestroyView.
        originalAnchor = groupTrim?.source?.effectDrawAnchor?.copy()

        // init layer list
        layerListAdapter = LayerListAdapter(requestManager)
        // The MEDIA_FILL fallback only picks the preselected item; the trim keeps its null anchor
        // until the first tap.
        val targetAnchor = groupTrim!!.source.effectDrawAnchor ?: EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL)
        val layerData = buildLayerItems(targetAnchor)
        val items = layerData.first
        val selectedPosition = layerData.second

        // ui
        with (binding) {
            layerList.adapter = layerListAdapter
            layerList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            layerList.addItemDecoration(
                EdgeSpacingDecoration(
                    10f.dpToPx(requireContext()).toInt(),
                    10f.dpToPx(requireContext()).toInt(),
                    0
                )
            )
            // event binding
            mediaViewModel
                .playState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Each play-state emission disposes the export subscription; errors from
                        // this stream are ignored.
                        mediaViewModel.disposeExportSubscription()
                    },
                    {
                    }
                ).addTo(disposables)

            // Items are submitted before the selection is set; selectedPosition can be -1 when
            // buildLayerItems finds no match.
            layerListAdapter!!.submitItems(items)
            layerListAdapter!!.selectPosition(selectedPosition)
            layerListAdapter!!.clicksPublisher()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Each tap locks playback when the player is ready, including a tap on the
                    // current item, because this runs before the filter.
                    if (mediaViewModel.isPlayerReady()) {
                        mediaViewModel.setPlaybackLocked()
                    }
                }
                .filter { holder ->
                    val adapter = layerListAdapter
                    // Drops taps on the current selection, so tapping it again does not upsert,
                    // rerun detection or log again.
                    !(adapter != null && holder.adapterPosition == adapter.selectedPosition())
                }
                .subscribe(
                    { holder ->
                        layerListAdapter?.currentItems()?.getOrNull(
                            holder.adapterPosition
                        )?.let { layerItem ->
                            when (
                                layerItem
                            ) {
                                is LayerItem.Effect -> {
                                    // The Effect item maps to MEDIA_FIT, a Pip item to PIP_FIT
                                    // carrying that pip's hash, and All to AFTER_PIP; every branch
                                    // selects the item, upserts, runs detection or releases the
                                    // player, and logs the new anchor.
                                    layerListAdapter?.selectPosition(
                                        holder.adapterPosition
                                    )
                                    groupTrim?.let { groupTrim ->
                                        groupTrim.source.effectDrawAnchor = EffectDrawAnchor(
                                            EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT
                                        )
                                        mediaViewModel.upsertTrim(
                                            groupTrim.anchor.mediaKey,
                                            groupTrim
                                        )

                                        // When detection is needed, the time range is reapplied
                                        // without autoplay once detection completes; otherwise the
                                        // player is released.
                                        if (groupTrim.needDetection()) {
                                            mediaViewModel.requestMediaDetection(
                                                mediaViewModel.frameCounter.get(),
                                                useSourcePlayer = true,
                                                onDetectCompleted = {
                                                    mediaViewModel.applyTimeRange(-1, 10L, autoPlay = false)
                                                }
                                            )
                                        } else {
                                            mediaViewModel.releasePlayer()
                                        }

                                        analyticsExecutor.logEvent(
                                            EventType.EFFECT_OBJECT_APPLY,
                                            AnalyticsParam(
                                                itemId = groupTrim.id,
                                                effectDrawAnchor =
                                                groupTrim.source.effectDrawAnchor
                                            )
                                        )
                                    }
                                }
                                is LayerItem.Pip -> {
                                    layerListAdapter?.selectPosition(holder.adapterPosition)
                                    groupTrim?.let { groupTrim ->
                                        groupTrim.source.effectDrawAnchor = EffectDrawAnchor(
                                            EffectDrawAnchor.EffectDrawLayerType.PIP_FIT,
                                            layerItem.hashId
                                        )

                                        mediaViewModel.upsertTrim(
                                            groupTrim.anchor.mediaKey,
                                            groupTrim
                                        )

                                        if (groupTrim.needDetection()) {
                                            // Pip anchors use pip detection, while the Effect and
                                            // All branches use media detection.
                                            mediaViewModel.requestPipDetection(
                                                mediaViewModel.frameCounter.get(),
                                                useSourcePlayer = true,
                                                onDetectCompleted = {
                                                    mediaViewModel.applyTimeRange(-1, 10L, autoPlay = false)
                                                }
                                            )
                                        } else {
                                            mediaViewModel.releasePlayer()
                                        }

                                        analyticsExecutor.logEvent(
                                            EventType.EFFECT_OBJECT_APPLY,
                                            AnalyticsParam(
                                                itemId = groupTrim.id,
                                                effectDrawAnchor =
                                                groupTrim.source.effectDrawAnchor
                                            )
                                        )
                                    }
                                }

                                is LayerItem.All -> {
                                    // Unlike the other branches, All changes the selection only
                                    // when groupTrim is present.
                                    groupTrim?.let { groupTrim ->
                                        layerListAdapter?.selectPosition(holder.adapterPosition)
                                        groupTrim.source.effectDrawAnchor =
                                            EffectDrawAnchor(
                                                EffectDrawAnchor.EffectDrawLayerType.AFTER_PIP
                                            )
                                        mediaViewModel.upsertTrim(
                                            groupTrim.anchor.mediaKey,
                                            groupTrim
                                        )

                                        if (groupTrim.needDetection()) {
                                            mediaViewModel.requestMediaDetection(
                                                mediaViewModel.frameCounter.get(),
                                                useSourcePlayer = true,
                                                onDetectCompleted = {
                                                    mediaViewModel.applyTimeRange(-1, 10L, autoPlay = false)
                                                }
                                            )
                                        } else {
                                            mediaViewModel.releasePlayer()
                                        }
                                        analyticsExecutor.logEvent(
                                            EventType.EFFECT_OBJECT_APPLY,
                                            AnalyticsParam(
                                                itemId = groupTrim.id,
                                                effectDrawAnchor =
                                                groupTrim.source.effectDrawAnchor
                                            )
                                        )
                                    }
                                }
                            }

                            // Called after whichever branch ran, even when groupTrim is null.
                            stickerViewModel.getCompletionListener()?.onComplete()
                        }
                    },
                    {
                        it.printStackTrace()
                    }
                )
                .addTo(disposables)

            with (titleBar) {
                // take(1) ensures only the first submit tap counts, so a double tap cannot pop the
                // back stack twice.
                submitClick.take(1).subscribe(
                    {
                        submitted = true
                        parentFragmentManager.popBackStack()
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(disposables)
                // The navigate button cancels the same way a back press does.
                navigateClick.take(1).subscribe(
                    {
                        submitted = false
                        parentFragmentManager.popBackStack()
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(disposables)
            }

            // The snackbar stays disabled while the chooser is shown.
            mediaViewModel.snackbarEvents.onNext(VisibilityMode.DISABLE)
        }
    }

    /**
     * Returns the list items together with the index to preselect. With play info and two
     * overlapping pips, the list is [All, Effect, Pip, Pip]: a pip-drawable anchor whose
     * mediaHashId equals the second pip's hash gives 3, a media anchor gives 1, and any other
     * anchor gives 0.
     */
    private fun buildLayerItems(anchor: EffectDrawAnchor): Pair<List<LayerItem>, Int> {
        val layerItems = mutableListOf<LayerItem>()

        layerItems.add(
            LayerItem.All(
                -1853231955,
                getString(R.string.all_btn)
            )
        )
        // Without currentPlayInfo there is no Effect item, and the pips start at index 1.
        mediaViewModel.currentPlayInfo?.let { playInfo ->
            layerItems.add(
                LayerItem.Effect(
                    playInfo.hash,
                    getString(R.string.effect_pip_object1_desc),
                    playInfo.videoResolution.srcFilePath
                )
            )
        }

        mediaViewModel
            .pipTrims
            .filter {
                // Only pips whose anchor intersects the effect's span, from
                // startPresentationTimeUsInWorld to endPresentationTimeUs, are offered; the code
                // relies on groupTrim being set, which onViewCreated has ensured by this point.
                it.anchor.intersect(
                    groupTrim!!.anchor.startPresentationTimeUsInWorld,
                    groupTrim!!.anchor.endPresentationTimeUs
                )
            }
            .forEach {
                layerItems.add(
                    LayerItem.Pip(
                        it.source.mediaPlayInfo.hash,
                        getString(R.string.pip_btn),
                        it.source.mediaPlayInfo.videoResolution.srcFilePath
                    )
                )
            }

        val position = if (anchor.isPipDrawable()) {
            // Gives -1 when no pip in the list carries that hash, for example when the stored pip
            // no longer overlaps the effect.
            layerItems.indexOfFirst { anchor.mediaHashId == it.hashId }
        } else if (anchor.isMedia()) {
            // Index of the Effect item, or -1 when there is none.
            layerItems.indexOfFirst { it is LayerItem.Effect }
        } else {
            0
        }

        return layerItems to position
    }

    companion object {
        private const val INSTANCE_EFFECT_ID = "effectId"

        /**
         * Stores the trim id under the key that onViewCreated reads.
         */
        fun newInstance(groupTrimId: Int): EffectLayerChooserFragment {
            return EffectLayerChooserFragment().apply {
                arguments = Bundle()
                arguments?.putInt(INSTANCE_EFFECT_ID, groupTrimId)
            }
        }
    }
}
