/*
 * Binds one store sound row: thumbnail, title, volume slider, a waveform view for trimming and
 * seeking, and a play, loading or retry control. User actions are written straight into the bound
 * SoundItem and then emitted on PublishSubjects that the owner reads through the getters; the
 * holder starts no playback itself. Waveform data is requested from WaveformCache during bind and
 * drawn only if it still matches the bound item. The holder listens to its own attach and detach
 * events to restart the spinner and to cancel sampling unless shouldSkipCheck returns true. Every
 * handler does nothing until bind has set currentItem.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.WaveformCache
import unnamed.ListItem
import unnamed.ListItem.SoundItem
import unnamed.StoreDetailSoundBinding
import unnamed.FileSignature
import unnamed.WaveSamplingData
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlin.math.roundToInt

/**
 * Registers itself as the attach-state listener of its own itemView.
 */
class StoreSoundViewHolder(
    private val binding: StoreDetailSoundBinding,
    private val audioSamplingProvider: WaveformCache
) :
    RecyclerView.ViewHolder(binding.root), View.OnAttachStateChangeListener {

    companion object {
        fun create(
            parent: ViewGroup,
            audioSamplingProvider: WaveformCache
        ) =
            StoreSoundViewHolder(
                StoreDetailSoundBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                audioSamplingProvider
            )
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * the fields below exist; that is fine because registering invokes no callback.
     */
    init {
        itemView.addOnAttachStateChangeListener(this)
    }

    /**
     * Null until the first bind; bind also clears it briefly so setting the slider does not emit
     * for any item.
     */
    private var currentItem: SoundItem? = null
    /**
     * PublishSubjects deliver only to subscribers present at emission time, and each of these
     * emits the same mutated SoundItem instance.
     */
    private val retryRequests = PublishSubject.create<SoundItem>()
    private val playToggles = PublishSubject.create<SoundItem>()
    private val volumeChanges = PublishSubject.create<SoundItem>()
    private val trimDragChanges = PublishSubject.create<SoundItem>()
    private val trimChanges = PublishSubject.create<SoundItem>()
    /**
     * Carries raw positions from the wave view and, unlike the others, is not gated on
     * currentItem.
     */
    private val seekPositions = PublishSubject.create<Long>()
    /**
     * Defaults to always false, so sampling is cancelled unless the owner installs another
     * predicate.
     */
    private var shouldSkipCheck: () -> Boolean = FalseSupplier

    init {
        binding.retryView.setOnClickListener(::onRetryClick)
        binding.playStatusView.setOnClickListener(::onPlayClick)
        binding.audioAmpSlider.setRecommend(true, 0.5f)
        binding.audioAmpSlider.setActiveColor(Color.WHITE)
        binding.audioAmpSlider.setOnSeekBarChangeListener(object :
            TextBubbleSeekBar.ProgressListener {
            // Also fires for programmatic progress changes, since fromUser is ignored. For
            // example, progress 75 gives volume 0.75 and text "75%".
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.audioAmpProgressNotice.text = "$progress%"
                currentItem?.let { soundItem ->
                    soundItem.volume = progress / 100.0
                    volumeChanges.onNext(soundItem)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            // Re-emits the final value when the drag ends; a null seekBar falls back to 50, which
            // is volume 0.5.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                currentItem?.let { soundItem ->
                    soundItem.volume = (seekBar?.progress ?: 50) / 100.0
                    volumeChanges.onNext(soundItem)
                }
            }
        })

        binding.waveView.drawLoadingLine = true
        binding.waveView.setRendererColorAndAlpha(Color.WHITE, 15)
        binding.waveView.setWaveBackground(Color.WHITE, 12)
        binding.waveView.setBarColor(Color.WHITE, 76)
        // Both trim paths clear position to -1 and store the new start and end. Dragging the left
        // handle goes to trimDragChanges, the right one to trimChanges.
        binding.waveView.trimListener = { startOffset, endTime, isDragLeft ->
            if (isDragLeft) {
                currentItem?.let { soundItem -> 
                    soundItem.position = -1
                    soundItem.startTime = startOffset
                    soundItem.endTime = endTime
                    trimDragChanges.onNext(soundItem)
                }
            } else {
                currentItem?.let { soundItem ->
                    soundItem.position = -1
                    soundItem.startTime = startOffset
                    soundItem.endTime = endTime
                    trimChanges.onNext(soundItem)
                }
            }
        }
        binding.waveView.setDurationTextRightMargin(DisplayUtil.dipToPx(15f))
        binding.waveView.setSectionHeight(DisplayUtil.dipToPx(59f), DisplayUtil.dipToPx(1f))

        // The notice is placed 12dp left of the cursor and hidden with setInvisible rather than
        // setGone.
        binding.waveView.noticeDrawListener = { noticeText, nanoSecondText, isDrawing, cursorX ->
            if (isDrawing) {
                binding.apply {
                    waveNoticeView.show()
                    waveNoticeTextView.text = noticeText
                    waveNanoSecondTextView.text = nanoSecondText
                    waveNoticeView.x = cursorX - 12f.dpToPx(itemView.context)
                }
            } else {
                binding.waveNoticeView.setInvisible()
            }
        }

        binding.waveView.seekListener = { seekPosition ->
            seekPositions.onNext(seekPosition)
        }

        // Keeps the position reported by the wave view and treats a null playing flag as not
        // playing.
        binding.waveView.playListener = { playing, _, position ->
            currentItem?.let { soundItem ->
                soundItem.position = position
                soundItem.isPlaying = playing == true
                playToggles.onNext(soundItem)
            }
        }
    }

    /**
     * Each getter returns the subject itself typed as Subject, so callers can also push values
     * into it.
     */
    fun getTrimChanges(): Subject<SoundItem> = trimChanges

    fun getPlayToggles(): Subject<SoundItem> = playToggles

    fun getRetryRequests(): Subject<SoundItem> = retryRequests

    fun getSeekPositions(): Subject<Long> = seekPositions

    fun getTrimDragChanges(): Subject<SoundItem> = trimDragChanges

    fun getVolumeChanges(): Subject<SoundItem> = volumeChanges

    fun setTimeline(milliSeconds: Long) {
        binding.waveView?.setTimeline(milliSeconds)
    }

    /**
     * The spinner is started only when the item is not already loading, but isPlaying is set and a
     * retry is emitted on every tap, including repeated ones. The rotation is 0 to 359 degrees
     * around the view centre, lasts 1000 ms and repeats forever, since -1 is
     * RotateAnimation.INFINITE.
     */
    private fun onRetryClick(view: View) {
        currentItem?.let {
            if (!it.isLoading) {
                binding.playStatusView.setGone()
                binding.loadingView.show()
                val rotateAnimation = RotateAnimation(
                    0F,
                    359F,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    duration = 1000
                    repeatCount = -1
                }
                binding.loadingView.startAnimation(rotateAnimation)
                it.isLoading = true
                binding.retryView.setGone()
                binding.playStatusView.setGone()
            }

            it.isPlaying = true
            retryRequests.onNext(it)
        }
    }

    /**
     * Ignored while loading. An unprepared item shows the spinner before toggling; for example, a
     * prepared item that is playing just flips to false and emits. The play icon is not changed
     * here; it is updated on the next bind.
     */
    private fun onPlayClick(view: View) {
        currentItem?.let {
            it.position = -1
            if (!it.isLoading) {
                if (!it.isPrepared) {
                    binding.playStatusView.setGone()
                    binding.loadingView.show()
                    binding.retryView.setGone()
                    val rotateAnimation = RotateAnimation(
                        0F,
                        359F,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f
                    ).apply {
                        duration = 1000
                        repeatCount = -1
                    }
                    binding.loadingView.startAnimation(rotateAnimation)
                }
                it.isPlaying = !it.isPlaying
                playToggles.onNext(it)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        item: ListItem,
        requestManager: RequestManager
    ) {
        if (item is SoundItem) {
            // Clearing currentItem first stops the slider callback from writing this volume into
            // the previous item. For example, volume 0.756 rounds to 76.
            currentItem = null
            val volumePercent = (item.volume * 100).roundToInt()
            binding.audioAmpSlider.progress = volumePercent
            binding.audioAmpProgressNotice.text = "$volumePercent%"
            currentItem = item

            requestManager
                .load(FileUri.getOrCreate(item.thumbnailPath).uri)
                .signature(FileSignature(item.thumbnailPath))
                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .into(binding.thumbnailView)

            binding.epidemicIcon.apply {
                if (item.isEpidemic) {
                    show()
                } else {
                    setGone()
                }
            }

            binding.titleView.text = item.name
            binding.subTitleView.text = "${item.subName} · ${item.durationText}"
            // Sampling is requested only for a prepared item with a downloaded path. totalDuration
            // is multiplied by 1,000, and a null soundItem gives 0.
            if(item.isPrepared && item.srcDownloadedPath != null) {
                audioSamplingProvider.requestWaveformData(
                    item.srcDownloadedPath!!,
                    ( item.soundItem?.totalDuration  ?: 0L ) * 1_000,
                    waveformLoadedListener
                )
            }
            // Loading wins over failed, and failed wins over the normal play state. This is why a
            // failed item that is still loading keeps showing the spinner.
            if (item.isLoading) {
                binding.retryView.setGone()
                binding.playStatusView.setGone()
                binding.loadingView.show()
                val rotateAnimation = RotateAnimation(
                    0F,
                    359F,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    duration = 1000
                    repeatCount = -1
                }
                // A new infinite rotation is started on each bind while loading; the failed and
                // normal branches clear it.
                binding.loadingView.startAnimation(rotateAnimation)

            } else if (item.isFailed) {
                binding.loadingView.clearAnimation()
                binding.loadingView.setGone()
                binding.playStatusView.setGone()
                binding.retryView.show()

            } else {
                binding.retryView.setGone()
                binding.loadingView.clearAnimation()
                binding.loadingView.setGone()
                binding.playStatusView.show()
                // The icon follows isPlaying as it stands at bind time.
                val index = if (item.isPlaying) R.drawable.btn_store_pause else R.drawable.btn_template_play_video
                binding.playStatusView.setImageResource(index)
            }

        }

    }

    /**
     * The predicate is read on each call, so both cancelAudioSampling and detach see the latest
     * one.
     */
    fun setShouldSkipCheck(shouldSkipCheck: () -> Boolean) {
        this.shouldSkipCheck = shouldSkipCheck
    }

    /**
     * Cancels sampling only when an item with a downloaded path is bound and the predicate returns
     * false.
     */
    fun cancelAudioSampling() {
        val srcDownloadedPath = currentItem?.srcDownloadedPath
        if (currentItem != null && srcDownloadedPath != null && !shouldSkipCheck()) {
            audioSamplingProvider.cancelSampling(srcDownloadedPath)
        }
    }

    // Redraws only when the sampled file still belongs to the bound item.
    private val waveformLoadedListener = { waveSamplingData : WaveSamplingData, _ : Boolean ->
            if (waveSamplingData.srcFilePath == currentItem?.srcDownloadedPath){
                binding.waveView.post {
                    redrawWaveform(this, waveSamplingData)
                }
            }
    }
    /**
     * The listener always passes this holder, so with(...) sets the data on this holder's own wave
     * view.
     */
    private fun redrawWaveform(
        audioTrackViewHolder: StoreSoundViewHolder,
        waveSamplingData: WaveSamplingData,
    ) {
        with(audioTrackViewHolder) {
            binding.waveView.setData(waveSamplingData)
        }
    }

    /**
     * Detach clears the spinner animation, so it is rebuilt here. Only the loading state is
     * restored; other states wait for the next bind.
     */
    override fun onViewAttachedToWindow(view: View) {
        currentItem?.let { soundItem ->
            if (soundItem.isLoading) {
                val rotateAnimation = RotateAnimation(
                    0F,
                    359F,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    duration = 1000
                    repeatCount = -1
                }
                binding.loadingView.startAnimation(rotateAnimation)
                binding.loadingView.show()
                binding.retryView.setGone()
                binding.playStatusView.setGone()
            }
        }
    }

    /**
     * Runs for every detach: sampling is cancelled unless skipped, the spinner is cleared for
     * loading items, and the loading bitmap is released even when nothing is bound.
     */
    override fun onViewDetachedFromWindow(view: View) {
        currentItem?.let {
            val srcDownloadedPath = it.srcDownloadedPath
            if (srcDownloadedPath != null && !shouldSkipCheck()) {
                audioSamplingProvider.cancelSampling(srcDownloadedPath)
            }
            if (it.isLoading) {
                binding.loadingView.clearAnimation()
                binding.loadingView.setGone()
            }
        }
        binding.waveView.releaseLoadingBitmap()
    }

}

/**
 * A stateless singleton used as the default shouldSkipCheck.
 */
private object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean =
        false
}
