package unnamed

import android.content.ContentUris
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.data.api.model.CommonSoundCategoryData
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.audio.AudioContentObserver
import com.quavetia.stuckyi.presentation.audio.AudioTrackInfo
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.common.FileCachePaths
import java.io.File
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * One tab page of the sound picker (AudioSelectFragment's pager): the tab of the sounds on the
 * device (type 1), the music tab (type 2) or the sound effect tab (type 3). Its rows are the tab's
 * list in SoundPickerViewModel (getListByTab(type)). The device tab lists the sounds extracted from
 * videos, below the button that imports one, and the audio files of the device; its "use" button
 * puts the sound on the timeline at the play position and closes the picker. The store tabs list
 * the featured categories as a banner strip, then the categories in pages of six; a tapped
 * category becomes the view model's current category and its sound list opens
 * (onCategoryClickSubject: AudioSelectFragment shows AudioListFragment). The rows are built again
 * whenever the lists are asked to reload (retrySubject: a sound was extracted, renamed or
 * deleted), when the device's audio files change, and once the overview of the sounds is fetched.
 */
class SoundPickerTabFragment : DaggerFragment() {

    companion object {
        const val TAG = "AudioListFragment2"

        private const val KEY_TYPE = "type"

        /** [type] is the tab's TabItem.type: 1 the device tab, 2 the music tab, 3 the sound effect tab. */
        fun newInstance(type: Int): SoundPickerTabFragment = SoundPickerTabFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TYPE, type) }
        }
    }

    @Inject
    lateinit var viewModel: SoundPickerViewModel

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var fileProvider: FileCachePaths

    /** Plays the preview of the selected device or extracted sound. */
    private var audioPlayer: AudioPlayer? = null

    private val disposables = CompositeDisposable()

    /** No preview plays on a tab page (a category's list plays them), so no position is sent. */
    private val playerTimelineChanged = PublishSubject.create<Pair<Long, Long>>()
    private val localImageCache = BitmapCache2<String>()

    private var adapter: SoundListAdapter? = null
    private var type = 2

    private val isSfxTab: Boolean
        get() = type == 3

    private val isDeviceTab: Boolean
        get() = type == 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_audio_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        type = arguments?.getInt(KEY_TYPE, 2) ?: 2

        // The picker shows the title and the close button; a page is only its list.
        view.findViewById<TextView>(ViewIds.titleView).setGone()
        view.findViewById<AppCompatImageButton>(ViewIds.closeButton).setGone()

        view.findViewById<RoundedConstraintLayout>(ViewIds.importLayer).run {
            if (!isDeviceTab) {
                setGone()
            } else {
                show()
                clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe({ viewModel.importExceptionSubject.onNext(Unit) }, { it.printStackTrace() })
                    .addTo(disposables)
            }
        }

        val listAdapter = SoundListAdapter(
            requestManager,
            this,
            audioSamplingProvider,
            playerTimelineChanged,
            disposables,
            localImageCache
        )
        adapter = listAdapter

        view.findViewById<RecyclerView>(ViewIds.rc_audio).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = listAdapter
        }

        // Category rows (the list and the pages of six) and title rows name a category.
        Observable.merge(listAdapter.getEffectClicks(), listAdapter.getSoundItemPlays())
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::openCategory) { it.printStackTrace() }
            .addTo(disposables)

        // A banner names the row it sits in and the category's place in that row.
        listAdapter.getEffectEvents()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                val row = listAdapter.items?.getOrNull(event.viewHolder.adapterPosition) as? AudioBannerViewData
                val position = event.subListPosition ?: return@subscribe
                row?.categoryList?.getOrNull(position)?.let(this::openCategory)
            }, { it.printStackTrace() })
            .addTo(disposables)

        viewModel.getListByTab(type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listAdapter.items = it }, { it.printStackTrace() })
            .addTo(disposables)

        // A tap on a device or extracted sound's row or play button selects it and plays or stops
        // its preview; the holder has marked the row loading, which the answer clears.
        Observable.merge(listAdapter.getViewHolderClicks(), listAdapter.getViewHolderLongClicks())
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ holder ->
                listAdapter.items?.getOrNull(holder.adapterPosition)?.let(this::togglePreview)
            }, { it.printStackTrace() })
            .addTo(disposables)

        // A device or extracted sound goes on the timeline.
        listAdapter.getSoundItemClicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::addToTimeline) { it.printStackTrace() }
            .addTo(disposables)

        // The more button of an extracted sound opens the picker's rename/delete menu at the row.
        listAdapter.getViewHolderSwipes()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ holder ->
                val item = listAdapter.items?.getOrNull(holder.adapterPosition) as? MusicSoundItem ?: return@subscribe
                val rect = Rect().also { holder.itemView.getGlobalVisibleRect(it) }
                viewModel.moreButtonClickSubject.onNext(rect to item)
            }, { it.printStackTrace() })
            .addTo(disposables)

        val overviewLoaded = when {
            isDeviceTab -> PublishSubject.create<Boolean>().also { changes ->
                AudioContentObserver(requireActivity()).changes.observe(viewLifecycleOwner) { changes.onNext(true) }
            }
            isSfxTab -> viewModel.audioRepository.sfxLoadingState
            else -> viewModel.audioRepository.soundLoadingState
        }

        Observable.merge(Observable.just(Unit), viewModel.retrySubject, overviewLoaded.map { Unit })
            .observeOn(Schedulers.io())
            .switchMapSingle { Single.fromCallable { buildRows() } }
            .subscribe({ viewModel.getListByTab(type).onNext(it) }, { it.printStackTrace() })
            .addTo(disposables)

        // A sound downloaded in another list is ready here too.
        Observable.merge(viewModel.audioRepository.soundReadySubject, viewModel.audioRepository.sfxReadySubject)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listAdapter.notifyDataSetChanged() }, { it.printStackTrace() })
            .addTo(disposables)
    }

    override fun onPause() {
        super.onPause()
        stopPreview()
        adapter?.items?.forEach { clearLoading(it) }
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        stopPreview()
        disposables.clear()
        adapter = null
        super.onDestroyView()
    }

    /**
     * Selects [item] (only one row is selected) and plays its preview from its range, or stops the
     * preview when it was the one selected; rows of other kinds are left alone.
     */
    private fun togglePreview(item: TimedSelectableItem) {
        val filePath = when (item) {
            is SoundTimelineItem -> item.label ?: item.item.path
            is MusicSoundItem -> item.item.path
            else -> return
        }
        clearLoading(item)
        val wasSelected = item.isSelected
        stopPreview()
        adapter?.items?.forEach { row ->
            row.isSelected = row === item && !wasSelected
            when (row) {
                is SoundTimelineItem -> row.stop()
                is MusicSoundItem -> row.deselect()
            }
        }
        if (!wasSelected && File(filePath).exists()) {
            // Device rows keep their range as (end in file = startTime, start in file = endTime).
            val startInFile = if (item is SoundTimelineItem) item.endTime else 0L
            val length = if (item is SoundTimelineItem) item.startTime - item.endTime else item.endTime - item.startTime
            val info = if (item is SoundTimelineItem) item.soundInfo else (item as MusicSoundItem).getSoundInfo()
            val source = AudioTrim.Source(
                id = -1,
                filePath = filePath,
                fileName = File(filePath).name,
                startPresentation = startInFile,
                duration = length,
                totalDuration = length,
                audioAmpRate = info.audioAmpRate,
                useFadeIn = info.useFadeIn,
                useFadeOut = info.useFadeOut
            )
            val trim = AudioTrim(Anchor.TimeBaseBuilder(duration = length).build(), source, 0)
            audioPlayer = AudioPlayer(filePath = filePath, trim = trim, fileProvider = fileProvider).apply {
                setProgressListener { progress -> playerTimelineChanged.onNext(item.id to progress) }
                setCompletionListener { view?.post { stopPreview() } }
                start()
            }
            if (item is SoundTimelineItem) item.play() else (item as MusicSoundItem).startPreview()
            viewModel.selectedIndexSubject.onNext(Int.MAX_VALUE)
        }
        adapter?.notifyDataSetChanged()
    }

    private fun stopPreview() {
        audioPlayer?.stop()
        audioPlayer?.release()
        audioPlayer = null
    }

    /** Clears the loading mark a row's holder sets when it is tapped. */
    private fun clearLoading(item: TimedSelectableItem) {
        when (item) {
            is SoundTimelineItem -> item.setLooping(false)
            is MusicSoundItem -> item.setMuted(false)
        }
    }

    private fun openCategory(category: CategoryModel) {
        viewModel.setCurrentCategory(category)
        viewModel.onCategoryClickSubject.onNext(Unit)
    }

    /**
     * Puts [item] on the timeline at the play position, cut at the end of the timeline, and closes
     * the picker. A device sound plays from its range (the row's end time is where it starts in
     * the file, its start time where it ends); an extracted sound plays whole.
     */
    private fun addToTimeline(item: TimedSelectableItem) {
        val track: AudioTrackInfo
        val info: SoundInfo
        val filePath: String
        val type: AudioTrim.AudioType
        val startInFile: Long
        var length: Long
        when (item) {
            is SoundTimelineItem -> {
                track = item.item
                info = item.soundInfo
                filePath = item.label ?: item.item.path
                type = AudioTrim.AudioType.MY_DEVICE
                startInFile = item.endTime
                length = item.startTime - item.endTime
            }
            is MusicSoundItem -> {
                track = item.item
                info = item.getSoundInfo()
                filePath = item.item.path
                type = AudioTrim.AudioType.VIDEO_TO_AUDIO
                startInFile = 0L
                length = item.item.duration.millisToMicros()
            }
            else -> return
        }
        if (filePath.isEmpty() || length <= 0L) return

        val insertTime = mediaViewModel.frameCounter.get()
        val worldEndTime = (mediaViewModel.transitionFlow.value as Timeline2?)?.worldEndTime ?: 0L
        if (insertTime + length > worldEndTime) {
            length = worldEndTime - insertTime
        }
        if (length <= 0L) return

        mediaViewModel.addAudioTrim(
            id = System.currentTimeMillis(),
            filePath = filePath,
            title = track.title,
            insertTime = insertTime,
            startTime = length,
            duration = startInFile,
            endTime = length,
            totalDuration = track.duration.millisToMicros(),
            volume = info.audioAmpRate,
            useFadeIn = info.useFadeIn,
            useFadeOut = info.useFadeOut,
            type = type,
            hashTag = type.color,
            musicLogData = null,
            internalSourceType = AudioTrim.InternalSourceType.NONE,
            epidemicRecordingId = null
        ) { trim ->
            val eventType = if (item is MusicSoundItem) EventTracker.EventType.MUSIC_EXTRACT_USE else EventTracker.EventType.MY_MUSIC_USE
            viewModel.analyticsExecutor.logEvent(eventType, AnalyticsParam(startTimeTicks = length, musicTakeId = trim.id))
        }
        mediaViewModel.onStackChanged(EditorLabel.MusicLabel.MusicButtonLabel)
        // The picker is the parent; its own back stack entry closes it.
        parentFragment?.parentFragmentManager?.popBackStack()
    }

    /** The rows of this tab, read from the stored overview (runs off the main thread). */
    private fun buildRows(): List<TimedSelectableItem> {
        if (isDeviceTab) {
            return loadExtractedSounds() + loadDeviceSounds()
        }
        val repository = viewModel.audioRepository
        val dao = repository.soundSfxDao

        val sounds: List<CommonSoundData>
        val categories: List<CommonSoundCategoryData>
        val featured: List<CommonSoundCategoryData>
        val cdnPrefix: String
        val soundType: SoundView.SoundType
        if (isSfxTab) {
            sounds = dao.getSfxList().onErrorReturnItem(emptyList()).blockingGet()
            categories = dao.getSfxCategories().onErrorReturnItem(emptyList()).blockingGet()
            featured = dao.getFeatureSfxCategories().onErrorReturnItem(emptyList()).blockingGet()
            cdnPrefix = repository.apiPrefs.sfxCdnPrefix().get()
            soundType = SoundView.SoundType.SFX
        } else {
            sounds = dao.getSoundList().onErrorReturnItem(emptyList()).blockingGet()
            categories = dao.getSoundCategories().onErrorReturnItem(emptyList()).blockingGet()
            featured = dao.getFeatureSoundCategories().onErrorReturnItem(emptyList()).blockingGet()
            cdnPrefix = repository.apiPrefs.soundCdnPrefix().get()
            soundType = SoundView.SoundType.SOUND
        }

        val soundsById = sounds.associateBy { it.id }
        // A category lists its sounds by id, in groups; ids of sounds not stored are left out.
        fun toModel(info: CommonSoundCategoryData): CategoryModel {
            val groups = if (isSfxTab) info.sfxIds else info.soundIds
            val musicList = groups.flatMap { it.ids }.mapNotNull { soundsById[it] }
            return CategoryModel(info, musicList, cdnPrefix, soundType)
        }

        val rows = mutableListOf<TimedSelectableItem>()
        if (featured.isNotEmpty()) {
            rows.add(AudioBannerViewData(featured.sortedBy { it.order ?: 0 }.map(::toModel)))
        }
        if (categories.isNotEmpty()) {
            rows.add(CategoryItem(categories.sortedBy { it.order ?: 0 }.map(::toModel)))
        }
        return rows
    }

    /** The sounds extracted from videos, newest first. */
    private fun loadExtractedSounds(): List<TimedSelectableItem> =
        viewModel.audioRepository.soundInfoDao.getExtractSoundInfos()
            .onErrorReturnItem(emptyList())
            .blockingGet()
            .filter { !it.filePath.isNullOrEmpty() }
            .sortedByDescending { it.createdTime ?: 0L }
            .map { info ->
                val track = AudioTrackInfo(
                    info.title ?: info.name.orEmpty(),
                    info.filePath.orEmpty(),
                    info.duration ?: 0L,
                    info.thumbnail,
                    null
                )
                MusicSoundItem(track, SoundInfo(info.id.hashCode().toLong()), false, false, false, info.id)
            }

    /** The audio files of the device, newest first; none without the permission to read them. */
    private fun loadDeviceSounds(): List<TimedSelectableItem> {
        val projection = arrayOf(
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID
        )
        val rows = mutableListOf<TimedSelectableItem>()
        try {
            requireContext().contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                "${MediaStore.Audio.Media.DURATION} > ?",
                arrayOf("0"),
                "${MediaStore.Audio.Media.DATE_ADDED} DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(1) ?: continue
                    val albumId = cursor.getLong(4)
                    val albumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                    val track = AudioTrackInfo(cursor.getString(0).orEmpty(), path, cursor.getLong(2), null, cursor.getString(3), albumUri, albumId)
                    rows.add(SoundTimelineItem(track, SoundInfo(path.hashCode().toLong()), false, false, false, null))
                }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return rows
    }
}
