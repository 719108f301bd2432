/*
 * Binds one RecyclerView row for an audio entry of one of three kinds (a remote sound, a local
 * file or an extracted music item) and turns the row's clicks, seek gestures, volume changes and
 * trims into Rx subjects that callers reach through the getters. The init block wires every
 * listener once per holder. The bind methods then replace viewData, and each listener reads
 * viewData at event time, so events always refer to the item bound most recently. On each bind the
 * holder cancels waveform sampling for the previous boundFilePath when the path changes or the
 * item is not selected, and records the new path. A selected row asks the WaveformCache for
 * samples, and samplingCallback pushes them into the WaveformView only if they still match the
 * bound item. The attach-state listener stops and restarts the loading spinner of a loading remote
 * sound as the row leaves and re-enters the window.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavetia.stuckyi.extension.setGone
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.animation.LayoutTransition
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.microsToMillis
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.audio.RangeRegistry
import com.quavetia.stuckyi.presentation.audio.WaveformView
import com.fendezo.vitacn.R
import java.io.File
import java.io.FileNotFoundException
import androidx.core.content.res.ResourcesCompat
import kotlin.math.roundToInt

/**
 * compactMode changes margins and heights, and for remote sounds it swaps the expanded detail
 * panel for an equalizer icon. audioSamplingProvider supplies and cancels waveform samples.
 * audioListener, when present, receives trimmed ranges keyed by file path and is handed to
 * WaveformView.setData.
 */
class AudioItemViewHolder(
    itemView: View,
    private val audioSamplingProvider: WaveformCache,
    private val compactMode: Boolean,
    private val audioListener: RangeRegistry?
) : RecyclerView.ViewHolder(itemView),
    View.OnAttachStateChangeListener {
    /**
     * The item currently shown by this row. It is null until the first bind, and every listener
     * reads it when its event fires, not when it was registered.
     */
    private var viewData: TimedSelectableItem? = null
    /**
     * File path whose waveform sampling was requested for the previous bind, used to cancel that
     * request when the row is rebound. For a remote sound that is not downloaded it is set to
     * null, so the next bind has nothing to cancel.
     */
    private var boundFilePath: String? = null

    /**
     * Background colours that each bind writes to baseLayout when the item becomes selected or
     * deselected.
     */
    private val selectedBgColor = ColorConstant.AUDIO_BG_SELECTED_COLOR
    private val notSelectedBgColor = ColorConstant.AUDIO_BG_NOT_SELECTED_COLOR

    /**
     * PublishSubjects deliver only to observers already subscribed, so events fired before a
     * caller subscribes through a getter are lost. The getters hand out the subjects themselves,
     * so any holder of one can also push values into it.
     */
    private val itemClickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val titleClickRelay: Subject<TimedSelectableItem> = PublishSubject.create()
    private val playClickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val musicUseRelay: Subject<TimedSelectableItem> = PublishSubject.create()
    private val volumeRelay: Subject<TimedSelectableItem> = PublishSubject.create()
    private val trimRelay: Subject<TimedSelectableItem> = PublishSubject.create()
    private val seekRelay: Subject<TimedSelectableItem> = PublishSubject.create()
    /**
     * Carries the bound item paired with a playback position, taken from the waveform's seek and
     * continuous-seek listeners.
     */
    private val positionRelay: Subject<Pair<TimedSelectableItem, Long>> = PublishSubject.create()

    // relay for extract
    private val extractClickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Emits this holder when the epidemic layer is tapped; favoriteRelay emits the bound item when
     * the favourite icon is tapped.
     */
    private val epidemicRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val favoriteRelay: Subject<TimedSelectableItem> = PublishSubject.create()
    /**
     * Optional hook run before the relays emit: a title tap passes this holder, a null item and
     * CLICK, and a music-use tap passes the bound item and ADD_CLICK.
     */
    private var viewDataCallback: ((RecyclerView.ViewHolder, TimedSelectableItem?, ClickAction) -> Unit)? = null

    /**
     * Receives waveform samples; the Boolean is ignored. Because sampling may finish after the row
     * has been rebound to another item, the result is applied only when data.srcFilePath matches a
     * path of the item bound now. Any other result falls through to the empty else branch and is
     * dropped.
     */
    private val samplingCallback: (WaveSamplingData, Boolean) -> Unit = { data, _ ->
        val cu = viewData
        when {
            // A local item accepts samples for either its original file or its converted file.
            cu is SoundTimelineItem && (data.srcFilePath == cu.audioItem.filePath || data.srcFilePath == cu.convertedFilePath) -> {
                with(itemView) {
                    // View.post defers setData to the UI thread's message queue, whichever
                    // thread delivered the sampling result.
                    findViewById<WaveformView>(ViewIds.waveView).post {
                        findViewById<WaveformView>(ViewIds.waveView).setData(data, audioListener)
                    }
                }
            }
            // For a remote sound the sampled duration also fixes the item's total duration: when
            // totalDuration is null, or differs from data.duration after totalDuration is passed
            // through millisToMicros, the item is updated with data.duration passed through
            // microsToMillis. The waveform is then filled.
            cu is SoundViewModel && data.srcFilePath == cu.srcDownloadedPath -> {
                with(itemView) {
                    val totalDuration = cu.soundData.totalDuration
                    if (!(totalDuration != null && data.duration == totalDuration.millisToMicros())) {
                        cu.updateTotalDuration(data.duration.microsToMillis())
                    }
                    findViewById<WaveformView>(ViewIds.waveView).post {
                        findViewById<WaveformView>(ViewIds.waveView).setData(data, audioListener)
                    }
                }
            }
            // Extracted music matches only the audio item's own file path.
            cu is MusicSoundItem && data.srcFilePath == cu.audioItem.filePath -> {
                with(itemView) {
                    findViewById<WaveformView>(ViewIds.waveView).post {
                        findViewById<WaveformView>(ViewIds.waveView).setData(data, audioListener)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs once per holder, and the holder is reused across binds. Layout sizes are fixed first,
     * then listeners are registered that stay in place for the holder's whole life.
     */
    init {
        updateMusicUseMargin()
        updateTitleLayout()
        // A LayoutTransition animates the title layout's children as bind methods show and hide
        // them.
        itemView.findViewById<ConstraintLayout>(ViewIds.titleLayout)
            .layoutTransition = LayoutTransition()
        // Registers this holder's onViewAttachedToWindow and onViewDetachedFromWindow for its own
        // item view.
        itemView.addOnAttachStateChangeListener(this)
        (itemView.findViewById<ConstraintLayout>(ViewIds.titleLayout)).longClicks()
            .filter { viewData != null }
            .map { viewData }
            .subscribe(titleClickRelay)

        (itemView.findViewById<ConstraintLayout>(ViewIds.titleLayout)).clicks()
            .filter {
                // Taps on the title are ignored while a remote, local or extracted item is
                // loading; any other bound type, and an unbound row, pass the filter.
                when (val cu = viewData) {
                    is SoundViewModel -> {
                        !cu.isLoading
                    }
                    is SoundTimelineItem -> {
                        !cu.isLoading
                    }
                    is MusicSoundItem -> {
                        !cu.isLoading
                    }
                    else -> true
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // On the main thread the play position is reset to -1. If no loading workload is
                // running yet, one is started and the play icon and extract layer are swapped for
                // the dimmed thumbnail and a spinning loading icon. A second tap while the
                // workload runs only resets the position.
                with(audible) {
                    setPlayPosition(-1L)
                    if (!isLoadingWorkloadRunning) {
                        startLoadingWorkload()
                        itemView.findViewById<ImageView>(ViewIds.playStatusView).setGone()
                        itemView.findViewById<ConstraintLayout>(ViewIds.extractMusicLayer).setGone()
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).run {
                            show()
                            // Spins the icon about its own centre (0.5 of its width and height), 0
                            // to 359 degrees every 1000 ms, repeating until clearAnimation is
                            // called.
                            startAnimation(RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                                duration = 1000
                                repeatCount = Animation.INFINITE
                            })
                        }
                    }
                }
            }
            .map { this@AudioItemViewHolder }
            .doOnNext { viewDataCallback?.invoke(it, null, ClickAction.CLICK) }
            .subscribe(itemClickRelay)

        // The play button repeats the title tap's loading filter and spinner start, but it runs no
        // observeOn and no viewDataCallback, and it emits the holder on playClickRelay instead of
        // itemClickRelay.
        with(itemView.findViewById<ImageView>(ViewIds.playStatusView)) {
            this.clicks()
                .filter {
                    when (val cu = viewData) {
                        is SoundViewModel -> {
                            !cu.isLoading
                        }
                        is SoundTimelineItem -> {
                            !cu.isLoading
                        }
                        is MusicSoundItem -> {
                            !cu.isLoading
                        }
                        else -> true
                    }
                }
                .doOnNext {
                    with(audible) {
                        setPlayPosition(-1L)
                        if (!isLoadingWorkloadRunning) {
                            startLoadingWorkload()
                            itemView.findViewById<ImageView>(ViewIds.playStatusView).setGone()
                            itemView.findViewById<ConstraintLayout>(ViewIds.extractMusicLayer).setGone()
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()
                            itemView.findViewById<ImageView>(ViewIds.loadingView).run {
                                show()
                                startAnimation(RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                                    duration = 1000
                                    repeatCount = Animation.INFINITE
                                })
                            }
                        }
                    }
                }
                .map { this@AudioItemViewHolder }
                .subscribe(playClickRelay)
        }

        // A tap on the music-use icon first calls viewDataCallback with ADD_CLICK and then emits
        // the bound item on musicUseRelay; it is dropped when nothing is bound.
        with(itemView.findViewById<ImageView>(ViewIds.iv_music_use)) {
            this.clicks()
                .filter { viewData != null }
                .map { viewData }
                .doOnNext {
                    viewDataCallback?.invoke(this@AudioItemViewHolder, viewData, ClickAction.ADD_CLICK)
                }
                .subscribe(musicUseRelay)
        }

        // For a remote sound the icon is set to the opposite of the current isFavorite before
        // subscribers receive the item. For example, isFavorite false shows the on icon. The flag
        // itself is not changed here, and bindRemoteAudio picks the icon from isFavorite on the
        // next bind.
        with(itemView.findViewById<ImageView>(ViewIds.favoriteView)) {
            this.clicks()
                .filter { viewData != null }
                .map { viewData }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (it is SoundViewModel) {
                        if (it.isFavorite) {
                            itemView.findViewById<ImageView>(ViewIds.favoriteView).setImageResource(R.drawable.btn_music_favorite_off)
                        } else {
                            itemView.findViewById<ImageView>(ViewIds.favoriteView).setImageResource(R.drawable.btn_music_favorite_on)
                        }
                    }
                }.subscribe(favoriteRelay)
        }

        // Tapping the epidemic layer resets the play button to the play drawable, then emits this
        // holder.
        with(itemView.findViewById<ConstraintLayout>(ViewIds.epidemicViewLayer)) {
            this.clicks()
                .map {
                    itemView.findViewById<ImageView>(ViewIds.playStatusView)
                        .setImageDrawable(itemView.resources.getDrawable(R.drawable.btn_music_play, null))
                    this@AudioItemViewHolder
                }
                .subscribe(epidemicRelay)
        }

        itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The percentage label follows every progress change, including drags and
                // programmatic sets from the bind methods.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    itemView.findViewById<TextView>(ViewIds.audio_amp_progress_notice).text = "$progress%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                // The item's rate is written only when the finger lifts, as progress / 100, so
                // progress 75 stores 0.75. volumeRelay then emits the item.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (seekBar != null) {
                        viewData?.amplitude()?.audioAmpRate = seekBar.progress.toDouble() / 100.0
                        viewData?.let { volumeRelay.onNext(it) }
                    }
                }
            })

        // Configures the waveform once; its listeners keep reading viewData, so they follow later
        // binds.
        with(itemView.findViewById<WaveformView>(ViewIds.waveView)) {
            setBarColor(ColorConstant.AUDIO_COLOR)
            // An active gesture is treated as a trim and any other as a seek. Both reset the play
            // position to -1 and copy start and end into the item before emitting, so subscribers
            // see the new range. Both also record the range under the waveform's current file path
            // in audioListener.
            trimListener = { start, end, active ->
                if (active) {
                    viewData?.run {
                        (this as Audible).setPlayPosition(-1L)
                        startTime = start
                        endTime = end

                        trimRelay.onNext(this)

                        itemView.findViewById<WaveformView>(ViewIds.waveView).getCurrentFilePath()?.let {
                            audioListener?.putRange(it, start, end)
                        }
                    }
                } else {
                    viewData?.run {
                        (this as Audible).setPlayPosition(-1L)
                        startTime = start
                        endTime = end

                        seekRelay.onNext(this)

                        itemView.findViewById<WaveformView>(ViewIds.waveView).getCurrentFilePath()?.let {
                            audioListener?.putRange(it, start, end)
                        }
                    }
                }
            }
            // Shows the volume percentage label only while the waveform reports that its notice is
            // visible.
            noticeDrawListener = { _, _, visible, _ ->
                itemView.findViewById<TextView>(ViewIds.audio_amp_progress_notice).visibility =
                    if (visible) View.VISIBLE else View.GONE
            }
            // Both seek callbacks emit the bound item paired with the position the waveform
            // reports.
            seekListener = {
                viewData?.let { cu -> positionRelay.onNext(cu to it) }
            }
            continuousSeekListener = { _, b -> viewData?.let { cu -> positionRelay.onNext(cu to b) } }
            // Stores the position reported during playback back into the bound item through
            // Audible.
            playListener = { _, _, b ->
                if (viewData != null) {
                    (viewData as Audible).setPlayPosition(b)
                }
            }

            // Reserves a 17 dp right margin, converted to pixels, for the duration text.
            setDurationTextRightMargin(DisplayUtil.dipToPx(17f))
        }
    }

    /**
     * The music-use icon's end margin is 7 dp in compact mode and 15 dp otherwise. The params
     * object is reassigned so that the view applies the new margin.
     */
    private fun updateMusicUseMargin() {
        val iv = itemView.findViewById<ImageView>(ViewIds.iv_music_use)
        val params = iv.layoutParams as ConstraintLayout.LayoutParams
        params.marginEnd = (if (compactMode) 7.dpToPx(itemView.context) else 15.dpToPx(itemView.context)).toInt()
        iv.layoutParams = params
    }

    /**
     * The title layout is 78 dp tall in compact mode and 84 dp otherwise, with the title text's
     * top margin at 11 dp or 14 dp to match.
     */
    private fun updateTitleLayout() {
        val tl = itemView.findViewById<ConstraintLayout>(ViewIds.titleLayout)
        val titleLayoutParams = tl.layoutParams as ConstraintLayout.LayoutParams
        titleLayoutParams.height = (if (compactMode) 78.dpToPx(itemView.context) else 84.dpToPx(itemView.context)).toInt()
        tl.layoutParams = titleLayoutParams

        val tv = itemView.findViewById<TextView>(ViewIds.titleView)
        val titleViewParams = tv.layoutParams as ConstraintLayout.LayoutParams
        titleViewParams.topMargin = (if (compactMode) 11.dpToPx(itemView.context) else 14.dpToPx(itemView.context)).toInt()
        tv.layoutParams = titleViewParams
    }

    /**
     * Replaces the click hook used by the title and music-use listeners; passing null stops the
     * callbacks.
     */
    fun setViewDataCallback(callback: ((RecyclerView.ViewHolder, TimedSelectableItem?, ClickAction) -> Unit)?) {
        viewDataCallback = callback
    }

    /**
     * Shows an extracted music item. When it is selected, the detail panel and waveform are shown
     * and the extract layer is hidden. When it is not selected, the range is reset and only the
     * extract layer is offered. The title, artist, duration, thumbnail and volume slider are
     * filled in both cases.
     */
    fun bindExtractAudio(
        viewData: MusicSoundItem,
        requestManager: RequestManager
    ) {
        val redraw: Boolean

        this.viewData = viewData
        // Sampling for the previous path is cancelled when the path changes or this item is not
        // selected, so a selected row rebound to the same file keeps its pending request.
        boundFilePath?.also {
            if (viewData.audioItem.filePath != it || !viewData.isSelected) {
                audioSamplingProvider.cancelSampling(it)
            }
        }
        boundFilePath = viewData.audioItem.filePath

        itemView.findViewById<ImageView>(ViewIds.loadingView).run {
            clearAnimation()
            setGone()
        }
        itemView.findViewById<ImageView>(ViewIds.iv_equalizer).setGone()

        val iconResId = if (viewData.isPreviewing) {
            ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_music_pause, null)
        } else {
            ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_music_play, null)
        }

        itemView.findViewById<ImageView>(ViewIds.playStatusView).setImageDrawable(iconResId)

        val selected = viewData.isSelected

        // redraw is true only while the detail panel is not yet visible. Rebinding a row that is
        // already expanded therefore skips the background change, the fade-in and the new waveform
        // request.
        if (selected) {
            redraw = itemView.findViewById<ConstraintLayout>(ViewIds.detailLayout).visibility != View.VISIBLE

            itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()
            itemView.findViewById<ImageView>(ViewIds.iv_music_use).show()
            itemView.findViewById<ImageView>(ViewIds.playStatusView).show()

            if (redraw) {
                itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout)
                    .setBackgroundColor(selectedBgColor)

                itemView.findViewById<ConstraintLayout>(ViewIds.detailLayout).run {
                    // An 800 ms fade from transparent to opaque is attached to the panel before it
                    // is made visible.
                    animation = AlphaAnimation(0.0f, 1.0f).apply {
                        duration = 800 /* duration */
                    }

                    show()
                }

                // Samples are requested for the whole file, and the waveform range is set from 0
                // to the same converted duration.
                audioSamplingProvider.requestWaveformData(viewData.audioItem.filePath, viewData.audioItem.duration.millisToMicros(), samplingCallback)
                itemView.findViewById<WaveformView>(ViewIds.waveView)
                    .setRange(0, viewData.audioItem.duration.millisToMicros(), false, false)
            }

            // The extract layer is hidden while the item is selected, and shown again in the else
            // branch.
            itemView.findViewById<ConstraintLayout>(ViewIds.extractMusicLayer).setGone()
        } else {
            // Deselecting clears the item's range, so the next selection starts from the full
            // length.
            viewData.resetRange()

            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout)
                .setBackgroundColor(notSelectedBgColor)

            itemView.findViewById<ConstraintLayout>(ViewIds.detailLayout).setGone()
            itemView.findViewById<ConstraintLayout>(ViewIds.extractMusicLayer).show()

            itemView.findViewById<ImageView>(ViewIds.playStatusView).setGone()
            itemView.findViewById<ImageView>(ViewIds.iv_music_use).setGone()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).setGone()
        }

        itemView.findViewById<TextView>(ViewIds.titleView).text = viewData.audioItem.title
        // Extracted music never offers the favourite icon.
        itemView.findViewById<ImageView>(ViewIds.favoriteView).setGone()

        // A null or empty artist hides the subtitle line instead of showing blank space.
        if (viewData.audioItem.artist.isNullOrEmpty()) {
            itemView.findViewById<TextView>(ViewIds.subTitleView).setGone()
        } else {
            itemView.findViewById<TextView>(ViewIds.subTitleView).show()
            itemView.findViewById<TextView>(ViewIds.subTitleView).text =
                viewData.audioItem.artist
        }

        itemView.findViewById<TextView>(ViewIds.subTitleDuration).text =
            viewData.audioItem.durationText

        // Without a thumbnail path the placeholder is shown. Otherwise Glide loads the file with
        // no disk cache and no fade, asks for the frame at 1000 microseconds (which applies when
        // the file is a video), and centre-crops the result.
        if (viewData.audioItem.thumbnailPath == null) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).show()
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).setGone()

            viewData.audioItem.thumbnailPath?.let {
                val rawUri = FileUri.getOrCreate(it).uri

                val thumbnailRequestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .frame(1000L)

                requestManager
                    .load(rawUri)
                    .apply(thumbnailRequestOptions)
                    .centerCrop()
                    .into(itemView.findViewById(ViewIds.thumbnailView))
            }
        }

        // The stored rate is scaled to a percentage and rounded: 0.75 becomes progress 75,
        // shown as "75%".
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress =
            (viewData.amplitude().audioAmpRate * 100).roundToInt()
        // Fills the label from the slider itself, so it shows the rounded value the slider
        // accepted.
        itemView.findViewById<TextView>(ViewIds.audio_amp_progress_notice).text =
            "${itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress}%"

        (itemView.findViewById<ConstraintLayout>(ViewIds.extractMusicLayer)).clicks()
            .map { this@AudioItemViewHolder }
            .subscribe(extractClickRelay)
    }

    /**
     * Shows a local sound. Selection and the waveform request follow the same rules as
     * bindExtractAudio, but playback is reset on deselect. The thumbnail may come from a file
     * path, from a MediaStore content URI through localImgCache, or from the placeholder.
     */
    fun bindLocalAudio(
        viewData: SoundTimelineItem,
        requestManager: RequestManager,
        localImgCache: BitmapCache2<String>
    ) {
        var redraw: Boolean

        this.viewData = viewData
        viewData.audioItem.filePath.also {
            // selectedNew is true when this file differs from the previously bound one; the cancel
            // below also runs when the item is not selected.
            val selectedNew = it != boundFilePath
            boundFilePath?.also { path ->
                if (selectedNew || !viewData.isSelected) {
                    audioSamplingProvider.cancelSampling(path)
                }
            }
            boundFilePath = it

            itemView.findViewById<android.widget.ImageView>(ViewIds.iv_equalizer).setGone()

            // The play button shows pause while the item is playing and play otherwise.
            val iconResId = if (viewData.isPlaying()) {
                ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_music_pause, null)
            } else {
                ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_music_play, null)
            }

            itemView.findViewById<android.widget.ImageView>(ViewIds.playStatusView).setImageDrawable(iconResId)

            val selected = viewData.isSelected

            if (selected) {
                redraw = itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.detailLayout).visibility != android.view.View.VISIBLE

                itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()
                itemView.findViewById<android.widget.ImageView>(ViewIds.iv_music_use).show()
                itemView.findViewById<android.widget.ImageView>(ViewIds.playStatusView).show()

                if (redraw) {
                    itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.baseLayout)
                        .setBackgroundColor(selectedBgColor)

                    itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.detailLayout).run {
                        animation = AlphaAnimation(0.0f, 1.0f).apply {
                            duration = 800 /* duration */
                        }

                        show()
                    }

                    // The sampling duration is the item's duration times 1000, so 2500 becomes
                    // 2,500,000.
                    audioSamplingProvider.requestWaveformData(it, viewData.audioItem.duration * 1000L, samplingCallback)
                    itemView.findViewById<WaveformView>(ViewIds.waveView)
                        .setRange(0, viewData.audioItem.duration.millisToMicros(), false, false)
                }
            } else {
                // Deselecting a local item resets its playback.
                viewData.resetPlayback()

                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.baseLayout)
                    .setBackgroundColor(notSelectedBgColor)

                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.detailLayout).setGone()

                itemView.findViewById<android.widget.ImageView>(ViewIds.playStatusView).setGone()
                itemView.findViewById<android.widget.ImageView>(ViewIds.iv_music_use).setGone()
                itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).setGone()
            }

            itemView.findViewById<android.widget.TextView>(ViewIds.titleView).text = viewData.audioItem.title

            if (viewData.audioItem.artist.isNullOrEmpty()) {
                itemView.findViewById<android.widget.TextView>(ViewIds.subTitleView).setGone()
            } else {
                itemView.findViewById<android.widget.TextView>(ViewIds.subTitleView).show()
                itemView.findViewById<android.widget.TextView>(ViewIds.subTitleView).text =
                    viewData.audioItem.artist
            }

            itemView.findViewById<android.widget.TextView>(ViewIds.subTitleDuration).text =
                viewData.audioItem.durationText
            // Local sounds never offer the favourite icon.
            itemView.findViewById<android.widget.ImageView>(ViewIds.favoriteView).setGone()

            if (viewData.audioItem.thumbnailPath == null) {

                // Content-URI thumbnails use ContentResolver.loadThumbnail, which exists only from
                // Android Q. The image is cleared first so that a recycled row does not keep
                // showing the previous item's bitmap while this one loads.
                if (viewData.audioItem.contentUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    itemView.findViewById<ImageView>(ViewIds.thumbnailView).setImageBitmap(null)

                    // Bitmaps are cached in localImgCache under the URI string, so a later bind of
                    // the same URI skips the 100x100 thumbnail load.
                    var srcBitmap = localImgCache.get(
                        viewData.audioItem.contentUri.toString()
                    )

                    try {
                        if (srcBitmap == null) {
                            srcBitmap =
                                itemView.context.contentResolver.loadThumbnail(
                                    viewData.audioItem.contentUri!!,
                                    Size(100, 100), null
                                )

                            localImgCache.put(
                                viewData.audioItem.contentUri.toString(),
                                srcBitmap
                            )
                        }
                    } catch (e: FileNotFoundException) {
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).show()
                        viewData.audioItem.contentUri = null
                    } catch (e: Exception) {
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).show()
                    } finally {
                        // The finally block sets the final state from srcBitmap: a bitmap hides
                        // the placeholder and is shown, and null leaves the placeholder visible.
                        if (srcBitmap == null) {
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).show()
                        } else {
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).setGone()
                            itemView.findViewById<ImageView>(ViewIds.thumbnailView)
                                .setImageBitmap(srcBitmap)
                        }
                    }
                } else {
                    // Before Android Q, or without a content URI, only the placeholder can be
                    // shown.
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).show()
                }
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.emptyThumbnailView).setGone()

                viewData.audioItem.thumbnailPath?.let { path ->
                    val rawUri = FileUri.getOrCreate(path).uri

                    val thumbnailRequestOptions = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()

                    // Unlike the extracted-music path, no frame time is requested here.
                    requestManager
                        .load(rawUri)
                        .apply(thumbnailRequestOptions)
                        .centerCrop()
                        .into(itemView.findViewById(ViewIds.thumbnailView))
                }
            }

            itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress =
                (viewData.amplitude().audioAmpRate * 100).roundToInt()
            itemView.findViewById<TextView>(ViewIds.audio_amp_progress_notice).text =
                "${itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress}%"

            // The spinner follows isLoading on every bind and is cleared and hidden otherwise, so
            // a recycled row does not keep spinning.
            if (viewData.isLoading) {
                itemView.findViewById<ImageView>(ViewIds.loadingView).run {
                    show()
                    startAnimation(
                        RotateAnimation(
                            0f,
                            359f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        ).apply {
                            duration = 1000
                            repeatCount = RotateAnimation.INFINITE
                        })
                }
            } else {
                itemView.findViewById<ImageView>(ViewIds.loadingView).run {
                    clearAnimation()
                    setGone()
                }
            }
        }
    }

    /**
     * Shows a remote sound. selectedNew compares the previous item's id with the new one; it is
     * also true on the first bind, when nothing is bound yet. It decides whether the thumbnail is
     * reloaded, so rebinding the same sound keeps its image.
     */
    fun bindRemoteAudio(viewData: SoundViewModel, prefix: String, requestManager: RequestManager) {
        val selectedNew = (this.viewData as? SelectableItem)?.id != viewData.id

        this.viewData = viewData
        // srcDownloadedPath may be null before the download finishes, and in that case
        // boundFilePath becomes null.
        viewData.srcDownloadedPath.also {
            boundFilePath?.also { path ->
                if (it != path || !viewData.isSelected) {
                    audioSamplingProvider.cancelSampling(path)
                }
            }
            boundFilePath = it

            // Remote sounds always have artwork or a download pending, so the placeholder is
            // hidden.
            itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.emptyThumbnailView).setGone()

            val iconResId = if (viewData.isPlaying) {
                ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_music_pause, null)
            } else {
                ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_music_play, null)
            }

            itemView.findViewById<android.widget.ImageView>(ViewIds.playStatusView)
                .setImageDrawable(iconResId)

            val selected = viewData.isSelected

            if (selected) {
                val redraw = itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.detailLayout).visibility != android.view.View.VISIBLE

                itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()
                itemView.findViewById<android.widget.ImageView>(ViewIds.iv_music_use).show()

                // In compact mode a selected remote sound never expands the detail panel or
                // changes the background.
                if (redraw && !compactMode) {
                    itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.baseLayout)
                        .setBackgroundColor(selectedBgColor)

                    itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.detailLayout).run {
                        animation = AlphaAnimation(0.0f, 1.0f).apply {
                            duration = 800 /* duration */
                        }

                        show()
                    }
                }

                // Samples are requested on every selected bind once the file is downloaded. A null
                // totalDuration gives a duration of 0 × 1000 = 0.
                if (viewData.isDownloaded && viewData.srcDownloadedPath != null) {
                    audioSamplingProvider.requestWaveformData(
                        viewData.srcDownloadedPath!!,
                        (viewData.soundData.totalDuration ?: 0L) * 1000L,
                        samplingCallback
                    )
                }

                // In compact mode a playing item shows the animated equalizer in place of the play
                // button. A compact item that is not playing stops the equalizer and hides both.
                // Outside compact mode the play button is always shown.
                if (viewData.isPlaying) {
                    if (compactMode) {
                        itemView.findViewById<ImageView>(ViewIds.iv_equalizer).show()
                        (itemView.findViewById<ImageView>(ViewIds.iv_equalizer).background as? AnimationDrawable)?.start()

                        itemView.findViewById<ImageView>(ViewIds.playStatusView).setGone()
                    } else {
                        itemView.findViewById<ImageView>(ViewIds.playStatusView).show()
                    }
                } else {
                    if (compactMode) {
                        itemView.findViewById<ImageView>(ViewIds.iv_equalizer).setGone()
                        (itemView.findViewById<ImageView>(ViewIds.iv_equalizer).background as? AnimationDrawable)?.stop()

                        itemView.findViewById<ImageView>(ViewIds.playStatusView).setGone()
                    } else {
                        itemView.findViewById<ImageView>(ViewIds.playStatusView).show()
                    }
                }
            } else {
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.baseLayout)
                    .setBackgroundColor(notSelectedBgColor)

                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.detailLayout).setGone()

                itemView.findViewById<android.widget.ImageView>(ViewIds.iv_equalizer).setGone()
                itemView.findViewById<android.widget.ImageView>(ViewIds.playStatusView).setGone()
                itemView.findViewById<android.widget.ImageView>(ViewIds.iv_music_use).setGone()

                // A deselected item that is still loading keeps the dimmed overlay over its
                // thumbnail.
                if (viewData.isLoading) {
                    itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()
                } else {
                    itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).setGone()
                }
            }

            itemView.findViewById<android.widget.TextView>(ViewIds.titleView).text = viewData.soundData.name

            // SFX entries use sfxSubName, with null turned into an empty string that hides the
            // subtitle; every other type uses subName.
            val subTitle: CharSequence? =
                if (viewData.soundData.soundType == SoundView.SoundType.SFX) viewData.sfxSubName ?: "" else viewData.soundData.subName
            if (subTitle.isNullOrEmpty()) {
                itemView.findViewById<android.widget.TextView>(ViewIds.subTitleView).setGone()
            } else {
                itemView.findViewById<android.widget.TextView>(ViewIds.subTitleView).show()
                itemView.findViewById<android.widget.TextView>(ViewIds.subTitleView).text = subTitle
            }

            itemView.findViewById<android.widget.TextView>(ViewIds.subTitleDuration).text =
                viewData.soundData.durationText

            // Artwork is loaded only for a new item. A file already at thumbnailPath is loaded
            // directly. Otherwise a non-empty URL for the prefix is fetched as a 52 dp square
            // bitmap through a BitmapDownloadTarget that is given thumbnailPath, and the bitmap is
            // put into the thumbnail view when it arrives.
            if (selectedNew) {
                if (File(viewData.thumbnailPath).exists()) {
                    val rawUri = FileUri.getOrCreate(viewData.thumbnailPath).uri

                    val thumbnailRequestOptions = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()

                    requestManager
                        .load(rawUri)
                        .apply(thumbnailRequestOptions)
                        .into(itemView.findViewById(ViewIds.thumbnailView))
                } else {
                    if (viewData.soundData.getThumbnailUrl(prefix).isNotEmpty()) {
                        // set thumbnail
                        val uri = FileUri.getOrCreate(viewData.soundData.getThumbnailUrl(prefix)).uri
                        requestManager.asBitmap()
                            .load(uri)
                            .into(
                                BitmapDownloadTarget(
                                    DisplayUtil.dipToPx(52f).toInt(),
                                    DisplayUtil.dipToPx(52f).toInt(),
                                    viewData.thumbnailPath,
                                    { bitmap: Bitmap, _ ->
                                        itemView.findViewById<ImageView>(ViewIds.thumbnailView).setImageBitmap(bitmap)
                                    }
                                )
                            )
                    }
                }
            }

            if (viewData.isLoading) {
                itemView.findViewById<android.widget.ImageView>(ViewIds.loadingView).run {
                    show()
                    itemView.findViewById<com.quavetia.stuckyi.common.component.RoundedConstraintLayout>(ViewIds.thumbnail_dimmed).show()

                    // The spinner is restarted only when it has no animation or the last one
                    // ended, so repeated binds during a load do not reset its rotation.
                    if (this.animation == null || this.animation.hasEnded()) {
                        startAnimation(
                            RotateAnimation(
                                0f,
                                359f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            ).apply {
                                duration = 1000
                                repeatCount = RotateAnimation.INFINITE
                            })
                    }
                }
            } else {
                itemView.findViewById<android.widget.ImageView>(ViewIds.loadingView).run {
                    clearAnimation()
                    setGone()
                }
            }

            // Sounds whose internal source type is EPIDEMIC show the guide and the icon; all
            // others hide both.
            if (viewData.soundData.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC) {
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.epidemicGuide).show()
                itemView.findViewById<ImageView>(ViewIds.epidemicIcon).show()
            } else {
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.epidemicGuide).setGone()
                itemView.findViewById<android.widget.ImageView>(ViewIds.epidemicIcon).setGone()
            }

            // Only SOUND entries offer the favourite toggle, with the icon taken from isFavorite.
            if (viewData.soundData.soundType == SoundView.SoundType.SOUND) {
                itemView.findViewById<android.widget.ImageView>(ViewIds.favoriteView).show()

                if (viewData.isFavorite) {
                    itemView.findViewById<android.widget.ImageView>(ViewIds.favoriteView).setImageResource(R.drawable.btn_music_favorite_on)
                } else {
                    itemView.findViewById<android.widget.ImageView>(ViewIds.favoriteView).setImageResource(R.drawable.btn_music_favorite_off)
                }
            } else {
                itemView.findViewById<android.widget.ImageView>(ViewIds.favoriteView).setGone()
            }

            // The slider shows the stored rate as a rounded percentage, so 0.75 becomes 75.
            itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress =
                (viewData.amplitude().audioAmpRate * 100).roundToInt()
            itemView.findViewById<TextView>(ViewIds.audio_amp_progress_notice).text =
                "${itemView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress}%"

            // The new mark is shown only while the item is flagged as new.
            if (viewData.isNew) {
                itemView.findViewById<ImageView>(ViewIds.iv_new_mark).show()
            } else {
                itemView.findViewById<ImageView>(ViewIds.iv_new_mark).setGone()
            }
        }
    }

    /**
     * Binds the remote sound, then shows the id stubs and the debug id text. The selector is shown
     * only in selectionMode. The safe calls cover ids that findViewById does not find in this row.
     */
    fun bindRemoteAudioWithIds(
        viewData: SoundViewModel,
        prefix: String,
        requestManager: RequestManager,
        selectionMode: Boolean
    ) {
        bindRemoteAudio(viewData, prefix, requestManager)

        (itemView.findViewById<ViewStub>(ViewIds.contents_id_stub))?.run {
            show()
        }

        // The item's id is written into the debug label as plain text.
        itemView.findViewById<TextView>(ViewIds.debug_id_tv)?.run {
            show()
        }
        itemView.findViewById<TextView>(ViewIds.debug_id_tv)?.run {
            text = viewData.id.toString()
        }

        (itemView.findViewById<ViewStub>(ViewIds.contents_selector_stub))?.run {
            show()
        }

        if (selectionMode) {
            itemView.findViewById<ImageView>(ViewIds.debug_selector_layout)?.also {
                it.show()
            }
        } else {
            itemView.findViewById<ImageView>(ViewIds.debug_selector_layout)?.also {
                it.setGone()
            }
        }
    }

    /**
     * Forwards a timeline position to the waveform, and does nothing when the row has no waveform
     * view.
     */
    fun setTimeline(l: Long) {
        if (itemView.findViewById<WaveformView>(ViewIds.waveView) == null) return
        else itemView.findViewById<WaveformView>(ViewIds.waveView).setTimeline(l)
    }

    fun getMusicUseRelay(): Subject<TimedSelectableItem> = musicUseRelay

    fun getItemClickRelay(): Subject<RecyclerView.ViewHolder> = itemClickRelay

    fun getSeekRelay(): Subject<TimedSelectableItem> = seekRelay

    fun getEpidemicRelay(): Subject<RecyclerView.ViewHolder> = epidemicRelay

    fun getFavoriteRelay(): Subject<TimedSelectableItem> = favoriteRelay

    fun getTitleClickRelay(): Subject<TimedSelectableItem> = titleClickRelay

    fun getExtractClickRelay(): Subject<RecyclerView.ViewHolder> = extractClickRelay

    fun getPlayClickRelay(): Subject<RecyclerView.ViewHolder> = playClickRelay

    fun getPositionRelay(): Subject<Pair<TimedSelectableItem, Long>> = positionRelay

    fun getTrimRelay(): Subject<TimedSelectableItem> = trimRelay

    fun getVolumeRelay(): Subject<TimedSelectableItem> = volumeRelay

    /**
     * Returns false when nothing is bound or the bound item is not a SelectableItem.
     */
    fun isSameId(id: Long): Boolean = (viewData as? SelectableItem)?.id == id

    /**
     * Casts on every access, so it throws when the bound item does not implement Audible.
     */
    private val audible: Audible
        get() = viewData as Audible

    /**
     * When the row leaves the window during a remote load, the spinner is stopped and hidden.
     */
    override fun onViewDetachedFromWindow(v: View) {
        (viewData as? SoundViewModel)?.takeIf { it.isLoading }
            ?.run {
                itemView.findViewById<ImageView>(ViewIds.loadingView).run {
                    clearAnimation()
                    setGone()
                }
            }
    }

    /**
     * When the row comes back during a remote load, a new infinite 1000 ms spin is started and the
     * icon is shown again, which undoes the detach handler.
     */
    override fun onViewAttachedToWindow(v: View) {
        (viewData as? SoundViewModel)?.takeIf { it.isLoading }
            ?.run {
                itemView.findViewById<ImageView>(ViewIds.loadingView).run {
                    startAnimation(RotateAnimation(0f,
                        359f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f).apply {
                        duration = 1000
                        repeatCount = RotateAnimation.INFINITE
                    })
                    show()
                }
            }
    }

    /**
     * Inflates vh_audio_item without attaching it to parent, since RecyclerView adds item views
     * itself. It defaults to the non-compact layout and no range registry.
     */
    companion object {
        fun createFrom(
            parent: ViewGroup,
            audioSamplingProvider: WaveformCache,
            compactMode: Boolean = false,
            audioListener: RangeRegistry? = null,
        ): AudioItemViewHolder = AudioItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_audio_item, parent, false),
            audioSamplingProvider,
            compactMode,
            audioListener
        )
    }
}
