/*
 * Lets the user pick a voice-change effect for one of three sources, chosen by the "KEY_FROM_PAGE"
 * argument: the current main media item, a picture-in-picture trim, or an audio trim.
 * onViewCreated hands the source's current asset to ContentsViewModel and sets up two lists, one
 * of categories and one of voices. It then collects view-model flows that apply each pick through
 * EditorViewModel2 and replay the affected range. The apply-to-all button copies the pick to every
 * item of the same kind. The navigate and submit buttons each act once, then pop the back stack.
 * The view model's isBusy flag is shared by the scroll listener and the two scroll helpers.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.transform.TransformMode
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.dpToPxInt
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.findPipTrimByHash
import com.quavetia.stuckyi.presentation.viewmodel.applyMediaHashVoiceChange
import com.quavetia.stuckyi.presentation.viewmodel.applyPipTrimVoiceChange
import com.quavetia.stuckyi.presentation.viewmodel.applyMediaVoiceChange
import com.quavetia.stuckyi.presentation.viewmodel.applyPipVoiceChange
import com.quavetia.stuckyi.presentation.viewmodel.clearPlayableInfo
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.stack.EditorLabel
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Build it through newInstance so the source argument is present. With an argument but no key,
 * fromPage is set to the empty string and none of the three source branches below match.
 */
class VoiceChangeFragment(
) : BindingFragment<FragmentVoiceChangerBinding>(
    FragmentVoiceChangerBinding::inflate
) {
    /**
     * These fields must be injected before onViewCreated. The lazy adapters and every handler read
     * them from there on.
     */
    @Inject
    lateinit var viewModel: ContentsViewModel
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var pipViewModel: PipTrimViewModel
    @Inject
    lateinit var audioSectionViewModel: SoundPickerViewModel
    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * Lazy because viewLifecycleOwner exists only once the view does. The first access is the
     * adapter assignment in onViewCreated.
     */
    private val effectAdapter: FeedAdapter by lazy {
        FeedAdapter(
            viewModel,
            viewLifecycleOwner,
            viewModel.fromPage
        )
    }
    /**
     * Lazy for the same reason. The spacing lambdas below also read its currentList to find
     * category boundaries.
     */
    private val contentsAdapter: ContentsAdapter by lazy { ContentsAdapter(viewModel, viewLifecycleOwner) }

    private val scrollListener = ScrollListener()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done first because every branch below, and most handlers, switch on fromPage.
        arguments?.let {
            val fromPage = it.getString("KEY_FROM_PAGE", "")
            viewModel.setFromPage(fromPage)
        }
        // Reserves 140 dp below the lists only when the editor reports ready, and 0 otherwise.
        updatePlaceholderHeight()

        when (viewModel.fromPage) {
            "FROM_MEDIA" -> {
                // With no current play info this returns from onViewCreated itself. The lists,
                // buttons and collectors below are then never set up.
                val player = mediaViewModel.currentPlayInfo ?: return
                viewModel.setContentsPath(player.getVoiceChangeAssetPath())
            }

            "FROM_PIP" -> {

                // lastTrimId is used as a hash to look up the PIP trim. If either the id or the
                // trim is missing, setup stops here the same way.
                val id = mediaViewModel.lastTrimId ?: return
                val trim = mediaViewModel.findPipTrimByHash(id) ?: return

                viewModel.setContentsPath(
                    trim.source.mediaPlayInfo.getVoiceChangeAssetPath()
                )
                // Switches the editor menu to the voice-changer button for PIP. onDestroyView
                // resets it to NoneButton.
                mediaViewModel.setEditorMenu(EditorMenuItem.VoiceChangerTypeButton(EditorMenuType.VOICE_CHANGE))
            }

            "FROM_AUDIO" -> {
                // Without an audio trim there is nothing to edit, so the screen pops itself and
                // skips all further setup.
                if (audioSectionViewModel.trim == null) {
                    parentFragmentManager.popBackStack()
                    return
                }
                // The cast throws if the sound picker holds a trim that is not an AudioTrim.
                viewModel.setSelectedTrim(audioSectionViewModel.trim!! as AudioTrim)
            }
        }
        // The voice list comes from the stored voice change data, marked with the voice already chosen above.
        viewModel.observeRepository()


        // Category strip with 26 dp and 16 dp spacing passed to EdgeSpacingDecoration.
        binding.rvCategoryList.apply {
            adapter = effectAdapter
            layoutManager = CenterLayoutManager(requireContext(), 0, false)
            addItemDecoration(
                EdgeSpacingDecoration(
                    26.dpToPxInt(requireContext()),
                    16.dpToPxInt(requireContext())
                )
            )
        }

        binding.rvContentsList.apply {
            adapter = contentsAdapter
            layoutManager = CenterLayoutManager(requireContext(), 0, false, true)
            // The first lambda gives position 0 paddingMedium (16 dp), a voice that opens a
            // category paddingLarge (18 dp) and any other voice paddingSmall (5 dp). The second
            // gives only the last position paddingMedium. getOrNull returns null for a position
            // outside currentList, so such a position gets the small gap.
            addItemDecoration(
                LambdaSpacingDecoration(
                    { pos, _ ->
                        if (pos == 0) {
                            paddingMedium
                        } else {
                            if (contentsAdapter.currentList.getOrNull(pos)
                                    ?.isFirstItemInCategory == true
                            ) {
                                paddingLarge
                            } else {
                                paddingSmall
                            }
                        }
                    },
                    { pos, _ ->
                        if (pos == contentsAdapter.currentList.lastIndex) paddingMedium else 0
                    }
                ))

            // isBusy decides whether movement is reported. scrollToItem sets it false, so the next
            // idle state only sets it back to true instead of reporting. Every later drag and idle
            // then calls reportVisibleRange.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (viewModel.isBusy) {
                            reportVisibleRange()
                        } else {
                            viewModel.isBusy = true
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (viewModel.isBusy) {
                        reportVisibleRange()
                    }
                }
            })
        }

        // Audio sources get their own label on the apply-to-all button.
        if (viewModel.isFromAudio) {
            binding.allApplyView.setApplyText(getString(R.string.apply_to_all_sounds_btn))
        }

        // Each branch copies the current voice to every other item of its kind, emits a player
        // event, then replays from the current item's offset to the project's end.
        binding.allApplyView.setSelectListener(0.8f) {
            when (viewModel.fromPage) {
                "FROM_MEDIA" -> {
                    viewModel.trackAnalytics(EventTracker.EventType.VOICE_CHANGE_APPLY_TO_ALL)
                    val player = mediaViewModel.currentPlayInfo ?: return@setSelectListener
                    // Apply-to-all works only when the current main item is a video. For an image
                    // it does nothing beyond the analytics event.
                    if(player.videoResolution.isVideo.not())
                        return@setSelectListener

                    // Assigned to allTrims, though it holds media play infos.
                    val allTrims = mediaViewModel.mediaRepository.getMediaPlayInfos()

                    // With a single item, that item already carries the pick, so the playable info
                    // is only cleared and the range replayed.
                    if (allTrims.size == 1) {
                        viewModel.emitType(ContentsViewModel.PlayerEvent.Clear)
                        applyVoiceChange(
                            mediaViewModel.currentPlayInfo?.offsetTimeUs ?: 0L,
                            mediaViewModel.projectDurationUs
                        )
                    } else {
                        // Every item but the current one, matched by hash, gets the view model's
                        // path and id. A non-numeric contentsIdText gives a null id. Example:
                        // items [video A (current), image B, video C] change B and C. At index 2
                        // an image has been seen, so Close is emitted, which the typeEvents
                        // collector turns into the MEDIA_TRIM menu.
                        var isImageIncluded = false
                        allTrims.forEachIndexed { index, media ->
                            if (media.videoResolution.isImage) {
                                isImageIncluded = true
                            }
                            if (media.hash != player.hash) {
                                mediaViewModel.applyMediaHashVoiceChange(
                                    media.hash,
                                    viewModel.contentsPath,
                                    viewModel.contentsIdText?.toLongOrNull()
                                )
                            }
                            if (index == allTrims.lastIndex) {
                                viewModel.emitType(if (isImageIncluded) ContentsViewModel.PlayerEvent.Close else ContentsViewModel.PlayerEvent.Clear)
                                applyVoiceChange(
                                    mediaViewModel.currentPlayInfo?.offsetTimeUs ?: 0L,
                                    mediaViewModel.projectDurationUs
                                )
                            }
                        }
                    }
                }

                "FROM_PIP" -> {
                    viewModel.trackAnalytics(EventTracker.EventType.PIP_VOICE_CHANGE_APPLY_TO_ALL)
                    val id = mediaViewModel.lastTrimId ?: return@setSelectListener
                    val allTrims = mediaViewModel.pipTrims

                    // The shortcut needs exactly one trim that is also a video. A lone image trim
                    // goes through the loop instead and ends with Close.
                    if (allTrims.size == 1 && allTrims.first().source.mediaPlayInfo.videoResolution.isVideo) {
                        viewModel.emitType(ContentsViewModel.PlayerEvent.Empty)
                        applyVoiceChange(
                            mediaViewModel.currentPlayInfo?.offsetTimeUs ?: allTrims.first().anchor.startPresentationTimeUsInWorld,
                            mediaViewModel.projectDurationUs
                        )
                    } else {
                        var isImageIncluded = false
                        allTrims.forEachIndexed { index, trim ->
                            if (trim.source.mediaPlayInfo.videoResolution.isImage) {
                                isImageIncluded = true
                            }
                            // The trim being edited is recognised by comparing its media hash with
                            // lastTrimId, and it keeps its own change.
                            if (trim.source.mediaPlayInfo.hash != id) {
                                mediaViewModel.applyPipTrimVoiceChange(
                                    trim,
                                    viewModel.contentsPath,
                                    viewModel.contentsIdText?.toLongOrNull()
                                )
                            }
                            if (index == allTrims.lastIndex) {
                                if (isImageIncluded) viewModel.emitType(ContentsViewModel.PlayerEvent.Close) else viewModel.emitType(ContentsViewModel.PlayerEvent.Empty)
                                applyVoiceChange(
                                    mediaViewModel.currentPlayInfo?.offsetTimeUs ?: trim.anchor.startPresentationTimeUsInWorld,
                                    mediaViewModel.projectDurationUs
                                )
                            }
                        }
                    }
                }

                "FROM_AUDIO" -> {
                    viewModel.trackAnalytics(EventTracker.EventType.MUSIC_VOICE_CHANGE_APPLY_TO_ALL)
                    val targetTrim = viewModel.selectedTrim ?: return@setSelectListener
                    val id = targetTrim.id
                    // Audio trims are updated in place on their sources instead of through a
                    // view-model apply call.
                    val allTrims = mediaViewModel.audioTrims
                    if (allTrims.size == 1) {
                        viewModel.emitType(ContentsViewModel.PlayerEvent.ClearAudio)
                        applyVoiceChange(
                            mediaViewModel.currentPlayInfo?.offsetTimeUs ?: targetTrim.anchor.startPresentationTimeUsInWorld,
                            mediaViewModel.projectDurationUs
                        )
                    } else {
                        // Each trim's previous asset id and path are recorded in list order before
                        // being overwritten. The navigate handler later restores them by the same
                        // index.
                        allTrims.forEachIndexed { index, trim ->
                            viewModel.addContentsPath(trim.source.voiceChangeAssetId, trim.source.voiceChangeAssetPath)
                            // The selected trim keeps its asset and is emitted last, after all the
                            // others are moved and stored again.
                            if (trim.id != id) {
                                // Assigned directly on the trim source. The MovedTrimTarget event
                                // and updateTrim then publish and store the change.
                                trim.source.voiceChangeAssetPath =
                                    viewModel.contentsPath
                                trim.source.voiceChangeAssetId =
                                    viewModel.contentsIdText?.toLongOrNull()
                                mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(trim))
                                mediaViewModel.updateTrim(trim)
                            }
                            if (index == allTrims.lastIndex) {
                                viewModel.emitType(ContentsViewModel.PlayerEvent.ClearAudio)
                                viewModel.selectedTrim?.let {
                                    mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(it))
                                }
                                applyVoiceChange(
                                    mediaViewModel.currentPlayInfo?.offsetTimeUs
                                        ?: targetTrim.anchor.startPresentationTimeUsInWorld,
                                    mediaViewModel.projectDurationUs
                                )
                            }
                        }
                    }
                }
            }
        }

        // take(1) handles only the first click. For audio, each non-selected trim gets back the
        // asset recorded by apply-to-all, and the selected trim goes through retry. Other sources
        // only set the editing flags.
        binding.confirmBar.navigateClick.asFlow().take(1).onEach {
            if (viewModel.isFromAudio) {
                // With nothing recorded, apply-to-all never ran, so only the selected trim needs
                // retry.
                if (viewModel.contentsPaths.isEmpty()) {
                    viewModel.retry()
                } else {
                    val allTrims = mediaViewModel.audioTrims
                    if (allTrims.size == 1) viewModel.retry() else {
                        allTrims.forEachIndexed { index, trim ->
                            val originTrim = viewModel.selectedTrim
                            if (originTrim != null) {
                                if (originTrim.id == trim.id) {
                                    viewModel.retry()
                                } else {
                                    // Indexed by the trim's position, so this relies on
                                    // contentsPaths having been filled in the same order as
                                    // audioTrims. An index past its end throws. Each pair holds
                                    // the id first and the path second.
                                    val contentsInfo =
                                        viewModel.contentsPaths[index]
                                    trim.source.voiceChangeAssetId = contentsInfo.first
                                    trim.source.voiceChangeAssetPath = contentsInfo.second
                                    mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(trim))
                                    mediaViewModel.updateTrim(trim)
                                }
                            }
                            // The selected trim is published again after the others, mirroring the
                            // apply-to-all order.
                            if (index == allTrims.lastIndex) {
                                viewModel.selectedTrim?.let {
                                    mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(it))
                                }
                            }
                        }
                    }
                }

            } else {
                mediaViewModel.setEditingFlags(true)
            }
            parentFragmentManager.popBackStack()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Also fires once. A contentsId of -1 or less means no voice was picked, so no usage event
        // is sent. The editor stack label and, outside audio, the project save still run.
        binding.confirmBar.submitClick.asFlow().take(1).onEach {
            val id = viewModel.contentsId
            if (id > -1) {
                val type = when (viewModel.fromPage) {
                    "FROM_MEDIA" -> EventTracker.EventType.VOICE_CHANGE_USE
                    "FROM_AUDIO" -> EventTracker.EventType.MUSIC_VOICE_CHANGE_USE
                    else -> EventTracker.EventType.PIP_VOICE_CHANGE_USE
                }
                // For main media with recorded durations, one event is sent per entry. A null
                // media id is reported as -1.
                if (viewModel.isFromMedia && viewModel.contentsDurations.isNotEmpty()) {
                    viewModel.contentsDurations.forEach {
                        val mediaId = it.value.first ?: -1L
                        viewModel.trackAnalytics(type, it.value.second.toLong(), mediaId)
                    }
                } else {
                    viewModel.trackAnalytics(type, viewModel.getDurationOf(id), id)
                }
            }
            if (viewModel.isFromAudio) {
                mediaViewModel.onStackChanged(EditorLabel.MusicLabel.VoiceChangerMusicLabel)
            } else {
                mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.VoiceChangerLabel)
                mediaViewModel.saveProjectTrimAsync()
            }
            parentFragmentManager.popBackStack()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Clicks are throttled with the value 200 before they clear the pick.
        binding.noneImage.clicks()
            .throttle(200)
            .onEach {
                viewModel.resetSelection()
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Relays each volume value from the view model to the editor's volume subject.
        // flowWithLifecycle stops collecting below the STARTED state.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.volumeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                mediaViewModel.volumeSubject.onNext(it)
            }
        }

        // collectLatest drops a state that is still being handled when a newer one arrives. A null
        // state submits null lists, which empties both lists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.voiceChangeStateFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collectLatest { state ->
                effectAdapter.submitList(state?.categories)
                contentsAdapter.submitList(state?.contents)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Category events scroll the strip smoothly. Voice events jump straight to the
            // position.
            viewModel.scrollEvents.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                when (it) {
                    is ContentsViewModel.ScrollEvent.CategoryScroll -> {
                        binding.rvCategoryList.smoothScrollToPosition(it.position)
                    }

                    // A centred scroll for a picked voice, an aligned one for a category's first
                    // voice; the first voice of a category keeps its wider gap.
                    is ContentsViewModel.ScrollEvent.ContentsScroll -> if (it.isContentsCenterScroll) {
                        scrollToItem(it.position, it.isFirstItemInCategory)
                    } else {
                        scrollToItemSnapped(it.position, it.isFirstItemInCategory)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Each pair is applied as (path, id) to the current item's hash. Playback then replays
            // from that item's offset to the project's end.
            viewModel.mediaSelections.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                val player = mediaViewModel.currentPlayInfo ?: return@collect
                mediaViewModel.applyMediaHashVoiceChange(player.hash, it.first, it.second)
                applyVoiceChange(player.offsetTimeUs, mediaViewModel.projectDurationUs)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The PIP trim is looked up again on every pick. If it is gone, the pick is dropped.
            viewModel.pipSelections.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                val id = mediaViewModel.lastTrimId ?: return@collect
                val trim = mediaViewModel.findPipTrimByHash(id) ?: return@collect
                mediaViewModel.applyPipTrimVoiceChange(trim, it.first, it.second)
                applyVoiceChange(
                    mediaViewModel.currentPlayInfo?.offsetTimeUs ?: trim.anchor.startPresentationTimeUsInWorld,
                    mediaViewModel.projectDurationUs
                )
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // asset.first is the path and asset.second the id. The trim is always republished, but
            // replay is only done when the flag asks for it.
            viewModel.assetSelections.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect { (replay, asset) ->
                val trim = viewModel.selectedTrim ?: return@collect
                trim.source.voiceChangeAssetPath = asset.first
                trim.source.voiceChangeAssetId = asset.second
                mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(trim))
                if (replay) {
                    applyVoiceChange(
                        mediaViewModel.currentPlayInfo?.offsetTimeUs ?: trim.anchor.startPresentationTimeUsInWorld,
                        mediaViewModel.projectDurationUs
                    )
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Clear and ClearAudio both clear the playable info. Close moves the editor to the
            // trim menu.
            viewModel.typeEvents.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                when (it) {
                    ContentsViewModel.PlayerEvent.Empty -> {
                        mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Empty)
                    }

                    ContentsViewModel.PlayerEvent.Clear -> {
                        mediaViewModel.clearPlayableInfo()
                    }

                    ContentsViewModel.PlayerEvent.ClearAudio -> {
                        mediaViewModel.clearPlayableInfo()
                    }

                    ContentsViewModel.PlayerEvent.Close -> {
                        mediaViewModel.setEditorMenu(
                            EditorMenuItem.EditorMenuButton(
                                EditorMenuType.MEDIA_TRIM
                            )
                        )
                    }

                    // Dismiss, Loading, Refresh and Retry have no effect on this screen.
                    else -> {
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Once the current media hash has not changed for 500 ms, that item's stored voice is
            // marked and scrolled to. Passing null skips selectContents.
            mediaViewModel.currentMediaHash
                .asFlow()
                .debounce(500)
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    val player = mediaViewModel.currentPlayInfo ?: return@collect
                    seekToOffset(null, player.voiceChangeAssetId)
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // After the router's consumable signal has settled for 500 ms, every scheme is marked
            // consumable.
            schemeDispatcher.observeConsumable()
                .asFlow()
                .debounce(500)
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    schemeDispatcher.markAllConsumable()
                }
        }
    }

    /**
     * Either argument may be null, and each part runs on its own. An index of -1 means the voice
     * is not in the list, so no scroll happens.
     */
    private fun seekToOffset(offset: Long?, voiceChangeOffset: Long?) {
        if (offset != null) {
            viewModel.selectContents(offset)
        }
        if (voiceChangeOffset != null) {
            viewModel.applyVoiceChange(voiceChangeOffset)
            val index = viewModel.indexOfContentsOrDefault(voiceChangeOffset).takeIf { it != -1 } ?: return
            binding.rvContentsList.scrollToPosition(index)
        }
    }

    /**
     * Without a LinearLayoutManager nothing is reported. On an empty list both positions are
     * RecyclerView.NO_POSITION (-1) and are passed on unchanged.
     */
    private fun reportVisibleRange() {
        val lm = binding.rvContentsList.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        viewModel.setIndices(first, last)
        viewModel.scrollToItem(first, last)
    }

    /**
     * Locks playback if the player is ready. PIP also returns transform mode to EDIT and clears
     * the editor menu before the view is torn down.
     */
    // Nothing beyond the binding to release; the collectors end with the view's lifecycle.
    override fun cleanUp() = Unit

    /**
     * Runs before super so the bindings and view models are still usable. Playback is locked only
     * when the player reports ready.
     */
    override fun onDestroyView() {

        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        if (viewModel.isFromPip) {
            // For PIP, transform mode returns to EDIT and the menu set in onViewCreated is
            // cleared.
            pipViewModel.trimListener?.onTrimChanged(TransformMode.EDIT)
            mediaViewModel.setEditorMenu(EditorMenuItem.NoneButton())
        }

        super.onDestroyView()
    }

    /**
     * Positions the item so that half of 56 dp sits to the left of screen centre, less the item's
     * gap. Example: on a 1080 px screen at density 3 with isMyVoice, 540 − 54 − 84 gives an offset
     * of 402 px.
     */
    private fun scrollToItem(index: Int, isMyVoice: Boolean) {

        val safeIndex = index
        val avg = DisplayUtil.getScreenSize().x / 2 - (if (isMyVoice) paddingLarge else paddingSmall)
        val targetOffsetX = avg - DisplayUtil.dipToPx(56f).toInt() / 2
        val lm = binding.rvContentsList.layoutManager as? LinearLayoutManager
        lm?.scrollToPositionWithOffset(safeIndex, targetOffsetX)

        // Cleared so that the idle state ending this jump re-arms reporting instead of reporting
        // the jump.
        viewModel.isBusy = false
    }

    private fun scrollToItemSnapped(index: Int, isMyVoice: Boolean) {
        // A category's first voice carries an 18 dp gap instead of the 16 dp edge, so it is
        // shifted by −2 dp (−6 px at density 3). Other voices get offset 0.
        val offset = if (isMyVoice) paddingMedium - paddingLarge else 0
        (binding.rvContentsList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, offset)
        viewModel.isBusy = true
        val lm = binding.rvContentsList.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        // The range is reported only when the visible positions equal the view model's
        // categoryIndex and contentsIndex. Either being -1 means there is no layout yet.
        if (first != -1 && last != -1) {
            if (first == viewModel.categoryIndex && last == viewModel.contentsIndex) {
                reportVisibleRange()
            }
        }
    }

    /**
     * Playback is locked before each apply. PIP goes to the PIP call, while main media and audio
     * both use the media call.
     */
    private fun applyVoiceChange(offsetTime: Long, duration: Long) {
        mediaViewModel.setPlaybackLocked()
        if(viewModel.isFromPip){
            mediaViewModel.applyPipVoiceChange(offsetTime, duration)
        }
        else{
            mediaViewModel.applyMediaVoiceChange(offsetTime, duration)
        }
    }

    private fun updatePlaceholderHeight() {
        // The cast fails unless the placeholder sits in a ConstraintLayout. Assigning the params
        // back makes the view lay out again with the new height.
        val params = binding.viewExpandDummy.layoutParams as ConstraintLayout.LayoutParams
        params.height = if (mediaViewModel.isEditorReady()) 140.dpToPxFloat(requireContext()).toInt() else 0
        binding.viewExpandDummy.layoutParams = params
    }

    companion object {

        /**
         * Computed once, from the application context, when the companion is first used. They do
         * not follow later density changes.
         */
        private val paddingMedium = 16.dpToPxInt(StuckyiApplication.appContext)
        private val paddingSmall = 5.dpToPxInt(StuckyiApplication.appContext)
        private val paddingLarge = 18.dpToPxInt(StuckyiApplication.appContext)


        /**
         * Use one of "FROM_MEDIA", "FROM_PIP" or "FROM_AUDIO". Any other value leaves every source
         * branch and apply-to-all case unmatched.
         */
        fun newInstance(fromPage: String): VoiceChangeFragment {
            return VoiceChangeFragment().apply {
                arguments = Bundle().apply {
                    putString("KEY_FROM_PAGE", fromPage)
                }
            }
        }
    }
}

/**
 * The fragment's scrollListener field holds one; nothing registers it (the contents list gets its
 * own listener in onViewCreated), so it reacts to nothing.
 */
private class ScrollListener : RecyclerView.OnScrollListener()
