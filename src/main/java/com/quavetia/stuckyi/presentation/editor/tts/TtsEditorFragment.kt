/*
 * Keeps a category row and a voice row in step around a speed seek bar, and sends one request at a
 * time that runs on the io scheduler and reports back on the main thread. The voice row holds
 * every pack's items flattened in pack order, and each category's firstItemIndex is used as a
 * position in that row. A finished request leaves its audio path in pendingFilePath until
 * confirmEdit takes it over. resetTtsState runs on a failed or empty response and when the view is
 * destroyed, and it drops the request, closes the progress dialog and deletes that file.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import unnamed.AnalyticsDispatcher
import unnamed.FragmentTtsBinding
import unnamed.WaveformCache
import javax.inject.Inject

/**
 * Turns a text into a voice-over: the user picks a voice (by category) and a speed, and OK asks
 * the TTS service for the audio, which is added as an audio trim. The monthly character limit is
 * checked first; a text beyond it opens the guide instead. Opened from a text layer (its trim id)
 * or from the music menu.
 */
class TtsEditorFragment : DaggerFragment() {

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var waveformCache: WaveformCache
    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel
    @Inject
    lateinit var videoThumbnailCache: VideoThumbnailCache
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var requestManager: RequestManager
    @Inject
    lateinit var guideDialogController: LazyFragmentProvider<TtsInfoDialog>
    @Inject
    lateinit var progressDialogController: LazyFragmentProvider<TtsProgressDialog>
    @Inject
    lateinit var ttsViewModel: TtsViewModel

    /** Opened from the music menu rather than from a text layer. */
    val isFromMusic: Boolean
        get() = arguments?.getBoolean(ARG_FROM_MUSIC, false) ?: false

    /**
     * Set only between onCreateView and onDestroyView, so code that can run outside that span
     * reads it with ?.
     */
    private var binding: FragmentTtsBinding? = null
    private val categoryAdapter = VoiceCategoryAdapter()
    /**
     * Rebuilt with each view in onViewCreated and nulled in onDestroyView; categoryAdapter instead
     * lives as long as the fragment.
     */
    private var voiceAdapter: VoiceItemAdapter? = null
    private var voicePacks: List<VoicePack> = emptyList()
    private var selectedVoice: VoiceItemViewData? = null
    /**
     * Outlives the view, so a recreated seek bar starts at the speed last chosen.
     */
    private var speed: Double = 1.0
    /**
     * The single running TTS request, held apart from disposables so it can be dropped on its own;
     * a new request disposes the old one first.
     */
    private var requestDisposable: Disposable? = null
    /**
     * An audio file the service wrote that no trim owns yet: resetTtsState deletes it, while
     * confirmEdit forgets it and keeps the file.
     */
    private var pendingFilePath: String? = null
    private val disposables = CompositeDisposable()

    companion object {
        private const val ARG_TEXT = "ttsText"
        private const val ARG_TRIM_ID = "ttsTrimId"
        private const val ARG_FROM_MUSIC = "isFromMusic"

        /** trimId is the trim the voice-over is for, or null; -1 stands for null in the bundle. */
        fun newInstance(text: String, trimId: Int?, isFromMusic: Boolean = false): TtsEditorFragment {
            return TtsEditorFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TEXT, text)
                    putInt(ARG_TRIM_ID, trimId ?: -1)
                    putBoolean(ARG_FROM_MUSIC, isFromMusic)
                }
            }
        }
    }

    fun getInputText(): String? = arguments?.getString(ARG_TEXT)

    fun getSelectedVoiceItem(): VoiceItemViewData? = selectedVoice

    /**
     * A missing key also reads as -1, so a fragment made without newInstance, or one with no
     * arguments, has no trim.
     */
    private fun getTrimId(): Int? = arguments?.getInt(ARG_TRIM_ID, -1)?.takeIf { it != -1 }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTtsBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Kept in the field as well so that showVoicePacks and selectVoice can reach it.
        val voiceAdapter = VoiceItemAdapter(requestManager).also { this.voiceAdapter = it }

        binding.rvCategoryList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCategoryList.adapter = categoryAdapter
        val voiceLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvVoiceList.layoutManager = voiceLayoutManager
        binding.rvVoiceList.adapter = voiceAdapter

        binding.speedSeekBar.apply {
            progressToValue = OffsetScaleFunction
            valueToProgress = CurveMapper
            valueToText = SpeedLabelFormatter
            setTouchEnabled(true)
            setProgress(speed)
            // Moving the bar also rewrites the speed string of the voice already picked, so the
            // request sends the bar's value whichever was chosen first.
            listener = { value, _ ->
                speed = value
                selectedVoice?.speed = value.toString()
                binding.tvSeekBarValue.text = SpeedLabelFormatter(value)
            }
        }
        // Shows the label for the starting speed before the bar is ever moved.
        binding.tvSeekBarValue.text = SpeedLabelFormatter(speed)

        // A category tab scrolls the voice list to that category's first voice.
        categoryAdapter.clickSubject
            .subscribe { holder ->
                val category = categoryAdapter.currentList?.getOrNull(holder.adapterPosition) ?: return@subscribe
                selectCategory(category)
                // An offset of 0 puts the category's first voice at the start of the row.
                voiceLayoutManager.scrollToPositionWithOffset(category.firstItemIndex, 0)
            }
            .addTo(disposables)

        voiceAdapter.clickSubject
            .subscribe { holder ->
                val voice = voiceAdapter.currentList?.getOrNull(holder.adapterPosition) ?: return@subscribe
                selectVoice(voice)
            }
            .addTo(disposables)

        // The tab follows the voice list as it scrolls.
        binding.rvVoiceList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Picks the last category whose first voice is at or before the first visible
                // voice: with categories starting at 0, 5 and 12 and voice 7 first, the one at 5.
                // An empty row gives -1, which matches none.
                val first = voiceLayoutManager.findFirstVisibleItemPosition()
                categoryAdapter.currentList
                    ?.lastOrNull { it.firstItemIndex <= first }
                    ?.takeIf { !it.isSelected }
                    ?.let { selectCategory(it) }
            }
        })

        binding.noneLayout.setOnClickListener { selectVoice(null) }
        binding.ivCancel.setOnClickListener { CancelTtsAction(this).invoke(); closeEditor() }
        binding.ivOk.setOnClickListener { requestVoiceOver() }
        binding.infoClickArea.setOnClickListener { showGuide() }

        // Packs load on the io scheduler and are shown on the main thread.
        ttsViewModel.voicePacks
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ packs -> showVoicePacks(packs) }, Throwable::printStackTrace)
            .addTo(disposables)

        // The ?. skips a progress value when the provider has no fragment to take it.
        ttsViewModel.progress
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ progress ->
                progressDialogController.create(childFragmentManager).getFragment()?.setProgress(progress)
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    private fun showVoicePacks(packs: List<VoicePack>) {
        voicePacks = packs
        categoryAdapter.submitList(packs.map { it.category })
        voiceAdapter?.submitList(packs.flatMap { it.itemList })
        // No packs leaves no category selected.
        packs.firstOrNull()?.category?.let { selectCategory(it) }
    }

    private fun selectCategory(category: VoiceCategoryViewData) {
        // Exactly the categories equal to the given one are marked; the whole row is then redrawn.
        categoryAdapter.currentList?.forEach { it.isSelected = it == category }
        categoryAdapter.notifyDataSetChanged()
    }

    /** null picks "no voice": OK then does nothing. */
    private fun selectVoice(voice: VoiceItemViewData?) {
        selectedVoice = voice
        // A picked voice takes the current speed, which is what the request sends.
        voice?.speed = speed.toString()
        voiceAdapter?.updateSelection(voice?.let { SameIdFilter(it) })
        // The "none" icon is marked only while no voice is picked.
        binding?.ivNone?.isSelected = voice == null
    }

    private fun showGuide() {
        guideDialogController.create(childFragmentManager).show { dialog ->
            dialog.setParams(
                TtsInfoDialog.Params(
                    remainingCharLimit = ttsViewModel.remainingCount,
                    ttsUsedLimit = ttsViewModel.ttsLimit,
                    fromMusic = isFromMusic
                )
            )
        }
    }

    /**
     * Asks for the voice of the text with the selected voice and speed. A text longer than what is
     * left this month opens the guide. The audio comes back as a file, which becomes an audio
     * trim; TrimAddedCallback then finishes the edit.
     */
    private fun requestVoiceOver() {
        val voice = selectedVoice ?: return
        val text = getInputText().orEmpty()
        if (text.isBlank()) return
        // The check is strict: with 100 characters left, a 100-character text is sent and a
        // 120-character one opens the guide.
        if (text.length > ttsViewModel.remainingCount) {
            showGuide()
            return
        }
        // Playback is locked before the request starts and the progress dialog shows.
        mediaViewModel.setPlaybackLocked()
        progressDialogController.create(childFragmentManager).show { dialog ->
            dialog.setParams(TtsProgressDialog.Params(onCancel = CancelTtsAction(this)))
        }
        // The dialog starts from 0 on every request.
        ttsViewModel.updateProgress(0)

        val params = TtsParams(
            speaker = voice.speaker,
            text = text,
            speed = voice.speed,
            pitch = voice.pitch
        )
        requestDisposable?.dispose()
        // The file name takes the current time in milliseconds, so each request writes a new file.
        requestDisposable = ttsViewModel.requestTts(params, mediaViewModel.projectId, "tts_${System.currentTimeMillis()}.m4a")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val filePath = response.filePath
                // An empty path counts as a failure, the same as an error.
                if (filePath.isNullOrEmpty()) {
                    resetTtsState()
                    return@subscribe
                }
                pendingFilePath = filePath
                // Characters are counted against the limit only after the audio has arrived, by
                // text length.
                ttsViewModel.ttsRepository.addCharUsed(text.length)
                ttsViewModel.ttsRepository.setHasTtsUsed(true)
                ttsViewModel.updateProgress(90)

                // Opened from the music menu there is no trim id, so trim and ids stay null; a
                // trim that is not a DecorationTrim also gives null.
                val trim = getTrimId()?.let { mediaViewModel.findTrimById(it) } as? DecorationTrim
                // A copy of the text item's existing voice-over trim ids goes to the callback.
                val ids = (trim?.source?.decorationItem as? DecorationTextItem)?.ttsAudioTrimIds?.toList()
                ttsViewModel.createTtsTrack(
                    name = text,
                    filePath = filePath,
                    mediaViewModel = mediaViewModel,
                    projectId = null,
                    voiceItem = voice,
                    originalVolume = 1.0,
                    callback = TrimAddedCallback(trim, this, ids)
                )
            }, { error ->
                error.printStackTrace()
                resetTtsState()
            })
    }

    /** The track is in: the file now belongs to it, and this screen closes. */
    fun confirmEdit() {
        // Cleared before closing, because closing destroys the view and onDestroyView's
        // resetTtsState would otherwise delete the file the new track now uses.
        pendingFilePath = null
        closeEditor()
    }

    /** Drops the running request. */
    fun releaseResources() {
        requestDisposable?.dispose()
        requestDisposable = null
    }

    /** Cancels a running request, closes the progress and deletes an audio file not yet used. */
    fun resetTtsState() {
        releaseResources()
        progressDialogController.create(childFragmentManager).dismiss()
        // Deletion runs off the calling thread through the view model.
        pendingFilePath?.let { ttsViewModel.deleteFileAsync(it) }
        pendingFilePath = null
    }

    private fun closeEditor() {
        // popBackStack needs the fragment to be attached; without isAdded, parentFragmentManager
        // would throw.
        if (isAdded) parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        // Subscriptions are cleared first, then resetTtsState drops the request and deletes any
        // unused file before the binding goes.
        disposables.clear()
        resetTtsState()
        binding = null
        voiceAdapter = null
        // The page closed: the text menu that showed it lets its text go and selects again (its onDeselect).
        editorTextViewModel.postDestroyTtsFragment()
        super.onDestroyView()
    }
}
