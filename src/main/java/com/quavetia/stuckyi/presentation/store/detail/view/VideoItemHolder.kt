/*
 * Shows one video entry in a RecyclerView list and drives its player view. bind sizes the media
 * area, loads a thumbnail through Glide and picks a visual state from the item's flags, starting
 * or reusing playback when neither flag is set. Clicks on the retry icon and on the media area
 * arrive on the main thread, change the bound item's flags and call startPlayback again. Attach
 * and detach of the row, plus host lifecycle events from an observer registered once the row has a
 * lifecycle owner, pause, release or restore playback. The pausedByPause and pausedByStop flags
 * carry state between those events.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.view.LayoutInflater
import io.reactivex.rxkotlin.addTo
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import unnamed.ListItem
import unnamed.VideoItemBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Click subscriptions go into the caller's compositeDisposable, so disposing it stops both click
 * streams for every holder created with it.
 */
class VideoItemHolder(val binding: VideoItemBinding, compositeDisposable: CompositeDisposable) :
    RecyclerView.ViewHolder(binding.root),
    View.OnAttachStateChangeListener {

    /**
     * Last VideoItem2 passed to bind; stays null until then, so click handlers and lifecycle
     * events do nothing before the first bind.
     */
    var currentItem: ListItem.VideoItem2? = null
        private set

    /**
     * Non-null means an observer is already registered; both registration paths check it so one
     * holder adds at most one observer.
     */
    private var lifecycleObserver: LifecycleObserver? = null

    // Set while the host is stopped / paused, so playback can be restored afterwards
    private var pausedByStop = false
    /**
     * While true, startPlayback returns at once, so nothing can start playing between ON_PAUSE and
     * ON_RESUME.
     */
    private var pausedByPause = false

    /**
     * Emits currentItem each time the playing state is shown; as a PublishSubject it gives late
     * subscribers no earlier emissions.
     */
    val playStateSubject: Subject<ListItem.VideoItem2> = PublishSubject.create()

    /**
     * Read only on ON_STOP; the default returns false, so by default a stop does not release the
     * player.
     */
    var shouldPauseOnStop: () -> Boolean = { false }

    init {
        // The holder listens to its own row, so attach runs refreshPlaybackState and detach runs
        // stopPlayback.
        itemView.addOnAttachStateChangeListener(this)
        binding.ivRetry.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleRetryClick(this, it) },
                { it.printStackTrace() }
            ).let { it.addTo(compositeDisposable) }

        binding.imgLayout.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleLayoutClick(this, it) },
                { it.printStackTrace() }
            ).let { it.addTo(compositeDisposable) }

        // A freshly inflated row is usually not attached yet, so the one-shot AttachStateListener
        // is added instead; if ViewTreeLifecycleOwner finds no owner, no observer is registered.
        if (itemView.isAttachedToWindow) {
            if (lifecycleObserver == null) {
                val lifecycleOwner =
                    ViewTreeLifecycleOwner.get(itemView)
                if (lifecycleOwner != null) {
                    val lifecycle = lifecycleOwner.lifecycle
                    lifecycleObserver =
                        ItemLifecycleObserver(this)
                    lifecycle.addObserver(lifecycleObserver!!)
                }
            }
        } else {
            itemView.addOnAttachStateChangeListener(
                AttachStateListener(itemView, this)
            )
        }
    }

    // Registers the lifecycle observer once the item view is attached
    class AttachStateListener(private val attachedView: View, private val holder: VideoItemHolder) :
        View.OnAttachStateChangeListener {

        /**
         * Removes itself first so it runs only on the first attach; a missing lifecycle owner at
         * that moment leaves the holder without an observer.
         */
        override fun onViewAttachedToWindow(view: View) {
            attachedView.removeOnAttachStateChangeListener(this)
            if (holder.lifecycleObserver == null) {
                val lifecycleOwner =
                    ViewTreeLifecycleOwner.get(holder.itemView)
                if (lifecycleOwner != null) {
                    val lifecycle = lifecycleOwner.lifecycle
                    holder.lifecycleObserver =
                        ItemLifecycleObserver(holder)
                    lifecycle.addObserver(holder.lifecycleObserver!!)
                }
            }
        }

        /**
         * Detach leaves the observer on the lifecycle; it is removed only on ON_DESTROY.
         */
        override fun onViewDetachedFromWindow(view: View) {
        }
    }

    class ItemLifecycleObserver(private val holder: VideoItemHolder) : LifecycleObserver {

        /**
         * With ON_ANY and two parameters the method receives every event together with its source.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                // Shows the ready state only when a stop released the player and an item is bound;
                // the flag is cleared either way.
                Lifecycle.Event.ON_START -> {
                    val targetItem = holder.currentItem
                    if (targetItem != null && holder.pausedByStop) {
                        holder.showReadyState()
                    }
                    holder.pausedByStop = false
                }
                // Clears the flag before refreshing, because startPlayback would otherwise return
                // early on the same flag.
                Lifecycle.Event.ON_RESUME -> {
                    if (holder.pausedByPause) {
                        holder.pausedByPause = false
                        holder.refreshPlaybackState()
                    }
                }
                Lifecycle.Event.ON_PAUSE -> {
                    holder.pausedByPause = true
                    // Sets the flag before pausing, so calls to startPlayback from attach or
                    // clicks stay blocked until resume.
                    holder.stopPlayback()
                }
                Lifecycle.Event.ON_STOP -> {
                    // ON_STOP follows ON_PAUSE, so the player is already paused here and release
                    // frees it; the later ON_START then shows the thumbnail with a play button.
                    if (holder.shouldPauseOnStop()) {
                        holder.pausedByStop = true
                        holder.resetPlayer()
                    }
                }
                Lifecycle.Event.ON_DESTROY -> {
                    // Clearing the field lets a later attach register a fresh observer.
                    source.lifecycle.removeObserver(this)
                    holder.lifecycleObserver = null
                }
                else -> Unit
            }
        }
    }

    /**
     * Items that are not VideoItem2 are ignored and leave currentItem unchanged.
     */
    fun bind(item: ListItem, requestManager: RequestManager) {
        if (item is ListItem.VideoItem2) {
            // Width is screen width minus 32 dp in pixels, height is width divided by ratio: a
            // 1080 px screen at density 3 gives 1080 − 96 = 984, and ratio 1.5 gives height 656.
            if (item.ratio != 0.0) {
                binding.fakeAreaView.setGone()
                (binding.imgLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.width =
                        (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
                    this.height = (this.width / item.ratio).toInt()
                    binding.imgLayout.layoutParams = this
                }
            } else {
                // With no ratio the height wraps content and fakeAreaView stays visible until a
                // size callback learns the video's real size and hides it.
                binding.fakeAreaView.show()
                (binding.imgLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.width =
                        (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
                    this.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    binding.imgLayout.layoutParams = this
                }
            }

            val loadingImg: String = item.loadingImg
            // The Glide signature is the same path string, so the cached thumbnail is keyed on
            // that path.
            if (loadingImg.isNotEmpty()) {
                requestManager.load(FileUri.getOrCreate(loadingImg).uri)
                    .signature(ObjectKey(loadingImg))
                    .into(binding.thumbIv)
            } else {
                val imgToLoad =
                    item.playbackPath ?: item.filePath
                requestManager.load(FileUri.getOrCreate(imgToLoad).uri)
                    .signature(ObjectKey(imgToLoad))
                    .into(binding.thumbIv)
            }

            // isVisible selects the loading spinner and isReady the retry view; only when both are
            // false does playback start.
            if (item.isVisible) {
                showLoadingState()
            } else if (item.isReady) {
                showRetryState()
            } else {
                // Compared before currentItem is overwritten below, so the player is released only
                // when the file changes and a rebind of the same file keeps it.
                if (item.filePath != currentItem?.filePath) {
                    resetPlayer()
                }
                startPlayback(item)
            }
            currentItem = item
        }
    }

    /**
     * isRetried forces a fresh playFile even when a player is already attached.
     */
    private fun startPlayback(data: ListItem.VideoItem2, isRetried: Boolean = false) {
        if (pausedByPause) return
        if (!data.isEnabled) {
            showThumbnailState()
            // showThumbnailState hid the thumbnail, so it is shown again only when there is no
            // player frame to display.
            if (!binding.playerView.hasPlayer()) {
                binding.thumbIv.show()
            }
        } else if (binding.playerView.hasPlayer() && !isRetried) {
            // Resumes the attached player; the first callback shows the idle state, the second the
            // playing state, the third gets the video size.
            binding.playerView.playWithListener(
                { showIdleState() },
                { showPlayingState() },
                PlayerSizeCallback(data, this)
            )
        } else {
            // Loads playbackPath when present, else filePath, with the spinner running until a
            // callback fires.
            showLoadingState()
            binding.playerView.playFile(
                data.playbackPath ?: data.filePath,
                { showIdleState() },
                { showPlayingState() },
                true,
                FakeAreaSizeCallback(data, this)
            )
        }
    }

    // Sizes the player to the video's aspect ratio when the item has no ratio of its own
    private class PlayerSizeCallback(private val data: ListItem.VideoItem2, private val holder: VideoItemHolder) :
        (Int, Int) -> Unit {
        /**
         * For ratio 0 the height follows the video: width 984 and a 1920×1080 video give 984 ×
         * 1080/1920 = 553. Layout params are set only when they change, avoiding extra layout
         * passes. The division is in floating point, so a zero videoWidth throws no exception.
         */
        override fun invoke(videoWidth: Int, videoHeight: Int) {
            if (data.ratio == 0.0) {
                val lp = holder.binding.playerView.layoutParams as ConstraintLayout.LayoutParams
                val width =
                    (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
                val height = (width * (videoHeight.toFloat() / videoWidth)).toInt()
                if (lp.width != width || lp.height != height) {
                    lp.width = width
                    lp.height = height
                    holder.binding.playerView.layoutParams = lp
                    holder.binding.playerView.requestLayout()
                }
                holder.binding.fakeAreaView.setGone()
            }
        }
    }

    /**
     * Same sizing as PlayerSizeCallback, passed to playFile instead of playWithListener.
     */
    private class FakeAreaSizeCallback(private val data: ListItem.VideoItem2, private val holder: VideoItemHolder) :
        (Int, Int) -> Unit {
        override fun invoke(videoWidth: Int, videoHeight: Int) {
            if (data.ratio == 0.0) {
                val lp = holder.binding.playerView.layoutParams as ConstraintLayout.LayoutParams
                val width =
                    (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
                val height = (width * (videoHeight.toFloat() / videoWidth)).toInt()
                if (lp.width != width || lp.height != height) {
                    lp.width = width
                    lp.height = height
                    holder.binding.playerView.layoutParams = lp
                    holder.binding.playerView.requestLayout()
                }
                holder.binding.fakeAreaView.setGone()
            }
        }
    }

    /**
     * Pauses before release; called when the bound file changes and on a stop where
     * shouldPauseOnStop allows it.
     */
    fun resetPlayer() {
        binding.playerView.pause()
        binding.playerView.release()
    }

    /**
     * Repeats bind's state choice for currentItem; used on attach and after resume.
     */
    private fun refreshPlaybackState() {
        val targetItem = currentItem
        if (targetItem != null) {
            if (targetItem.isVisible) {
                showLoadingState()
            } else if (targetItem.isReady) {
                showRetryState()
            } else {
                if (targetItem.filePath != currentItem?.filePath) {
                    resetPlayer()
                }
                startPlayback(targetItem)
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        refreshPlaybackState()
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Only pauses; the player is kept so a later attach can resume it.
        stopPlayback()
    }

    private fun stopPlayback() {
        binding.playerView.pause()
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
    }

    /**
     * Passed to the player as the playing callback; also sends the bound item to playStateSubject.
     */
    private fun showPlayingState() {
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
        binding.ivPlay.setGone()
        binding.ivRetry.setGone()
        currentItem?.let { playStateSubject.onNext(it) }
        binding.playerView.setInvisible()
        binding.thumbIv.show()
        binding.playLayout.show()
    }

    private fun showLoadingState() {
        binding.ivPlay.setGone()
        binding.ivRetry.setGone()
        binding.ivLoading.show()
        binding.thumbIv.show()
        // Creates the spin only when none is set, so repeated calls do not restart it; it turns 0
        // to 359 degrees about the centre every 1000 ms, and repeatCount −1 means endless.
        if (binding.ivLoading.animation == null) {
            binding.ivLoading.clearAnimation()
            val animation =
                RotateAnimation(
                    0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            animation.duration = 1000L
            animation.repeatCount = -1
            binding.ivLoading.startAnimation(animation)
        }
    }

    private fun showThumbnailState() {
        binding.thumbIv.setInvisible()
        binding.playLayout.show()
        // Posted, so the play button appears after the current message; showPlayButton also hides
        // the retry icon.
        binding.ivPlay.post { showPlayButton(binding) }

        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()

        binding.playerView.pause()
    }

    private fun showReadyState() {
        binding.thumbIv.show()
        binding.playLayout.show()
        binding.ivPlay.show()
        binding.ivRetry.setGone()

        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()

        binding.playerView.setInvisible()
    }

    private fun showRetryState() {
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
        binding.ivPlay.setGone()
        // Posted like the play button; showRetryView also hides the player and shows the thumbnail
        // and overlay.
        binding.ivRetry.post { showRetryView(binding) }
    }

    /**
     * Passed to the player as the idle callback: only the player view stays visible.
     */
    private fun showIdleState() {
        binding.thumbIv.setInvisible()
        binding.playLayout.setGone()
        binding.ivRetry.setGone()

        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()

        binding.playerView.show()
    }

    companion object {

        fun create(parent: ViewGroup, compositeDisposable: CompositeDisposable): VideoItemHolder {
            // Inflated with attachToParent false, since RecyclerView adds the row itself.
            val binding = VideoItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return VideoItemHolder(binding, compositeDisposable)
        }

        /**
         * Clears both state flags and enables the item, then calls startPlayback with isRetried
         * true so the file is loaded again.
         */
        private fun handleRetryClick(holder: VideoItemHolder, it: Unit) {
            holder.currentItem?.let { data ->
                data.isReady = false
                data.isVisible = false
                data.isEnabled = true
                holder.startPlayback(data, true)
            }
        }

        private fun handleLayoutClick(holder: VideoItemHolder, it: Unit) {
            holder.currentItem?.let { data ->
                if (!(holder.binding.playerView.isReady() || !data.isEnabled)) {
                    return
                }
                data.isEnabled = !data.isEnabled
                holder.startPlayback(data)
            }
        }

        private fun showPlayButton(binding: VideoItemBinding) {
            binding.ivPlay.show()
            binding.ivRetry.setGone()
        }

        private fun showRetryView(binding: VideoItemBinding) {
            binding.ivRetry.show()
            binding.playerView.setInvisible()
            binding.thumbIv.show()
            binding.playLayout.show()
        }
    }
}
