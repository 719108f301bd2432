/*
 * Shows one store group preview card in a RecyclerView: a still image or GIF loaded with Glide, or
 * a video driven through playerView, plus the group's title, description and sticker count. bind
 * records the item in currentItem, which the click handlers, attach and detach callbacks and
 * lifecycle observer later read to decide what to show. For a video, the item's showTitle,
 * prefetched and enabled flags choose between a loading spinner, a retry button, a paused frame
 * with a play button, or live playback. Attach and detach, and the host's resume and pause, resume
 * or pause playback. The holder registers its lifecycle observer once, on first attach, and
 * ON_DESTROY releases the player and disposes the click subscriptions.
 */
package com.quavetia.stuckyi.presentation.store.seeall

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
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import com.bumptech.glide.signature.ObjectKey
import unnamed.StoreGroupPreviewBinding
import androidx.core.view.ViewCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding3.view.clicks
import unnamed.isGifPath
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The holder listens to its own item view's attach state, so scrolling off screen pauses playback
 * and scrolling back resumes it.
 */
class StoreGroupPreviewViewHolder(
    private val binding: StoreGroupPreviewBinding
) : RecyclerView.ViewHolder(binding.root),
    View.OnAttachStateChangeListener {
    val subject: Subject<SeeAllItem.PreviewItem> = PublishSubject.create()

    /** Emits the bound preview when its video fails to play. */
    val videoErrorSubject: Subject<SeeAllItem.PreviewItem> = PublishSubject.create()
    /**
     * Set at the end of bind and read later by the click handlers, resumePlayer and
     * resetToThumbnail, so those act on the last bound item.
     */
    var currentItem: SeeAllItem.PreviewItem? = null
        private set

    /**
     * Holds the two click subscriptions made in init; they are disposed only on the lifecycle's
     * ON_DESTROY event.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null until the observer is added to the view tree's lifecycle, and is set back to null
     * on ON_DESTROY, so the null checks below add it at most once per lifecycle.
     */
    private var lifecycleObserver: PlaybackLifecycleObserver? = null

    init {
        itemView.addOnAttachStateChangeListener(this)

        binding.ivRetry.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Retry clears the prefetched and showTitle flags and marks the item enabled, so
                // playPreview takes its playing branch, and forceRestart loads the file again even
                // if a player already exists.
                currentItem?.let {
                    it.prefetched = false
                    it.showTitle = false
                    it.enabled = true
                    playPreview(it, forceRestart = true)
                }
            }, Consumer<Throwable> { it.printStackTrace() })
            .let { it.addTo(disposables) }

        binding.imageBg.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                currentItem?.let {
                    // Tapping the background toggles play and pause. While the item is enabled and
                    // the player is not ready yet, taps are ignored, so a half-loaded video cannot
                    // be paused into an odd state.
                    if (binding.playerView.isReady() || !it.enabled) {
                        it.enabled = !it.enabled
                        playPreview(it)
                    }
                }
            }, Consumer<Throwable> { it.printStackTrace() })
            .let { it.addTo(disposables) }

        // findViewTreeLifecycleOwner can only find an owner once the view sits in an attached
        // hierarchy, so an unattached holder waits for its first attach before registering.
        if (ViewCompat.isAttachedToWindow(itemView)) {
            if (null == lifecycleObserver) {
                itemView.findViewTreeLifecycleOwner()
                    ?.let { it.lifecycle }
                    ?.let {
                        val observer = PlaybackLifecycleObserver()
                        lifecycleObserver = observer
                        it.addObserver(observer)
                    }
            }
        } else {
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself first, so the registration runs only on the
                    // first attach.
                    itemView.removeOnAttachStateChangeListener(this)
                    if (null == lifecycleObserver) {
                        itemView.findViewTreeLifecycleOwner()
                            ?.let { it.lifecycle }
                            ?.let {
                                val observer = PlaybackLifecycleObserver()
                                lifecycleObserver = observer
                                it.addObserver(observer)
                            }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
    }

    fun bind(data: SeeAllItem.PreviewItem, requestManager: RequestManager) {
        // In a staggered grid the preview card spans every column.
        if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }
        data.group.view.preview?.let { preview ->
            // aspectRatio 값이 없는 경우 1.0로 지정
            val ratio = data.ratio?.takeIf { it != 0.0 } ?: 1.0
            // With a ratio of 0.5 the reversed ratio is 2.0, and "H,2.0" makes ConstraintLayout
            // set the height to width / 2, that is width × ratio: a 1080 px wide image becomes 540
            // px high.
            val reversedRatio = (1.0 / ratio)

            with(binding.imageBg) {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "H,$reversedRatio"
                    layoutParams = this
                }
            }

            data.previewUrl?.let { url ->
                if (preview.isImage()) {
                    binding.playerView.setGone()
                    binding.playLayout.setGone()
                    binding.imageView.show()
                    // GIF URLs are cached on disk in full, other images skip the disk cache; the
                    // URL signature keys Glide's cache entries by URL.
                    val scaleType = if (url.isGifPath()) {
                        DiskCacheStrategy.ALL
                    } else {
                        DiskCacheStrategy.NONE
                    }
                    requestManager
                        .load(FileUri.getOrCreate(url).uri)
                        .signature(ObjectKey(url))
                        .diskCacheStrategy(scaleType)
                        .into(binding.imageView)
                } else if (preview.isVideo()) {
                    binding.imageView.setGone()
                    binding.playerView.show()
                    binding.playLayout.show()
                    binding.thumbIv.show()
                    // The thumbnail comes from loadingThumbnailUrl when present; otherwise the
                    // preview URL itself is handed to Glide.
                    data.loadingThumbnailUrl?.let { thumbnailUrl ->
                        requestManager
                            .load(FileUri.getOrCreate(thumbnailUrl).uri)
                            .signature(ObjectKey(thumbnailUrl))
                            .into(binding.thumbIv)
                    } ?: run {
                        requestManager
                            .load(FileUri.getOrCreate(url).uri)
                            .signature(ObjectKey(url))
                            .into(binding.thumbIv)
                    }

                    when {
                        // showTitle takes precedence over prefetched, so an item with both flags
                        // gets the spinner, not the retry button.
                        data.showTitle -> {
                            showLoading()
                        }
                        data.prefetched -> {
                            showRetry()
                        }
                        else -> {
                            // currentItem still holds the previously bound item here, because it
                            // is only assigned after this block, so the player is released only
                            // when the recycled holder switches to a different URL.
                            if (data.previewUrl != currentItem?.previewUrl) {
                                releasePlayer()
                            }
                            playPreview(data)
                        }
                    }
                }
            }
        }

        // Assigned after the playback setup so that the check above can compare the new item with
        // the old one.
        currentItem = data
        binding.titleText.text = data.group.view.title
        data.group.view.desc?.let {
            binding.descText.text = it
            binding.descText.show()
        } ?: let {
            binding.descText.setGone()
        }

        // The sticker count is the size of the group's packages list, formatted into the localized
        // string resource.
        binding.stickerText.text = String.format(
            StuckyiApplication.getContext().getString(R.string.store_item_detail_sticker_number),
            data.group.packages.size
        )
    }

    /**
     * Runs on attach and on ON_RESUME. For a video preview it makes the same spinner, retry or
     * play choice as bind; for any other preview, including none, it releases a player that
     * exists.
     */
    private fun resumePlayer() {
        currentItem?.let { data ->
            currentItem?.group?.view?.preview
                ?.takeIf { it.isVideo() }
                ?.let {
                    when {
                        data.showTitle -> {
                            showLoading()
                        }
                        data.prefetched -> {
                            showRetry()
                        }
                        else -> {
                            if (data.group.view.preview?.url != currentItem?.group?.view?.preview?.url) {
                                releasePlayer()
                            }
                            playPreview(data)
                        }
                    }
                } ?: let {
                    if (binding.playerView.hasPlayer()) {
                        releasePlayer()
                    }
                }
        }
    }

    /**
     * Runs on detach and on ON_PAUSE; the player is paused only if one exists, and the spinner is
     * stopped and hidden either way.
     */
    private fun pausePlayer() {
        if (binding.playerView.hasPlayer()) {
            binding.playerView.pause()
        }
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
    }

    /**
     * A disabled item shows a paused frame with a play button: when no player exists yet, the file
     * is loaded without autoplay and paused once ready, otherwise nothing more happens. An enabled
     * item either loads the file and waits until it is ready before showing video, or resumes the
     * player it already has.
     */
    private fun playPreview(data: SeeAllItem.PreviewItem, forceRestart: Boolean = false) {
        if (!data.enabled) {
            prepareForPlayback()

            data.previewUrl?.takeIf {
                !binding.playerView.hasPlayer()
            }?.let {
                startPlayback(data, it, isWaitForReady = false) {
                    binding.playerView.pause()
                }
            } ?: return
        } else {
            if (data.group.view.preview != null) {
                data.previewUrl?.let { previewUrl ->
                    binding.playerView.show()

                    if (!binding.playerView.hasPlayer() || forceRestart) {
                        showLoading()
                        // The subtitle value, when present, is used as the path to play instead of
                        // previewUrl.
                        val path = data.subtitle ?: previewUrl
                        startPlayback(data, path, isWaitForReady = true) {
                            showVideo()
                        }
                    } else {
                        showVideo()
                        binding.playerView.playWithListener(
                            onReady = { },
                            onError = { resetToThumbnail() },
                            onVideoSize = { width, height ->
                                if (data.ratio == null || data.ratio == 0.0) {
                                    val player = binding.playerView
                                    val params = (player.layoutParams as ConstraintLayout.LayoutParams)

                                    val maxWidth = DisplayUtil.getScreenSize().x
                                    // The player is sized to the screen width and scaled by the
                                    // video's aspect: a 1920 × 1080 video on a 1080 px screen
                                    // gives 1080 × (1080 / 1920) = 607 px after truncation.
                                    val maxHeight = (maxWidth * (height.toFloat() / width.toFloat())).toInt()

                                    // The params are rewritten only when the width or the height
                                    // differs from the computed size.
                                    if (params.width != maxWidth || params.height != maxHeight) {
                                        params.width = maxWidth
                                        params.height = maxHeight
                                        binding.playerView.layoutParams = params
                                        binding.playerView.requestLayout()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * With isWaitForReady the file is loaded without autoplay and onStarted runs once the player
     * reports ready; without it autoplay is on and onStarted still runs when ready.
     */
    private fun startPlayback(
        data: SeeAllItem.PreviewItem,
        path: String,
        isWaitForReady: Boolean,
        onStarted: () -> Unit
    ) {
        binding.playerView.playFile(
            filepath = path,
            onReady = onStarted,
            onError = { resetToThumbnail() },
            autoPlay = !isWaitForReady,
            onVideoSize = { width, height ->
                if (data.ratio == null || data.ratio == 0.0) {
                    val player = binding.playerView
                    val params = (player.layoutParams as ConstraintLayout.LayoutParams)
                    val maxWidth = DisplayUtil.getScreenSize().x
                    val maxHeight = (maxWidth * (height.toFloat() / width.toFloat())).toInt()
                    if (params.width != maxWidth || params.height != maxHeight) {
                        params.width = maxWidth
                        params.height = maxHeight
                        binding.playerView.layoutParams = params
                        binding.playerView.requestLayout()
                    }
                }
            }
        )
    }

    /**
     * Both the play and retry buttons are hidden here, so after an error the card shows the dimmed
     * thumbnail with no button on it.
     */
    private fun resetToThumbnail() {
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
        binding.ivPlay.setGone()
        binding.ivRetry.setGone()
        currentItem?.let { videoErrorSubject.onNext(it) }

        binding.playerView.setInvisible()
        binding.thumbIv.show()
        binding.playLayout.show()
        binding.dimView.show()
    }

    private fun showRetry() {
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
        binding.ivPlay.setGone()
        // Showing the button is posted to the view's queue, so it happens after the visibility
        // changes made synchronously in this call chain.
        binding.ivRetry.post { showRetryButton() }
    }

    private fun showRetryButton() {
        binding.ivRetry.show()
        binding.playerView.setInvisible()
        binding.thumbIv.show()
        binding.playLayout.show()
        binding.dimView.show()
    }

    private fun showLoading() {
        binding.ivPlay.setGone()
        binding.ivRetry.setGone()
        binding.ivLoading.show()
        binding.thumbIv.show()

        // A rotation is started only when none is attached, so repeated showLoading calls keep one
        // running spin; clearAnimation elsewhere removes it, and the next call starts a fresh one.
        if (binding.ivLoading.animation == null) {
            binding.ivLoading.clearAnimation()
            // One full turn about the view's centre every 1000 ms, repeating until cleared.
            val rotate = RotateAnimation(
                0f,
                359f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            rotate.duration = 1000
            rotate.repeatCount = Animation.INFINITE
            binding.ivLoading.startAnimation(rotate)
        }
    }

    private fun prepareForPlayback() {
        // The thumbnail goes invisible rather than gone, so it keeps its space in the layout
        // behind the dimmed, paused frame.
        binding.thumbIv.setInvisible()
        binding.dimView.show()
        binding.playLayout.show()
        binding.ivPlay.post { showPlayButton() }

        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
        binding.playerView.pause()
    }

    private fun showPlayButton() {
        binding.ivPlay.show()
        binding.ivRetry.setGone()
    }

    private fun showVideo() {
        binding.thumbIv.setInvisible()
        binding.playLayout.setGone()
        binding.ivRetry.setGone()
        binding.ivLoading.clearAnimation()
        binding.ivLoading.setGone()
        binding.playerView.show()
        binding.dimView.setGone()
    }

    /**
     * Public because it is also called on recycling checks in bind and on the ON_STOP and
     * ON_DESTROY events below.
     */
    fun releasePlayer() {
        binding.playerView.pause()
        binding.playerView.release()
    }

    override fun onViewAttachedToWindow(v: View) {
        resumePlayer()
    }

    override fun onViewDetachedFromWindow(v: View) {
        pausePlayer()
    }

    /**
     * Receives every lifecycle event through ON_ANY and handles only the ones below.
     */
    inner class PlaybackLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> resumePlayer()
                Lifecycle.Event.ON_PAUSE -> pausePlayer()
                // ON_START clears the expanded flag, and ON_STOP releases the player only for an
                // item still marked expanded; inside apply, releasePlayer resolves to the holder's
                // method.
                Lifecycle.Event.ON_START -> currentItem?.takeIf { it.expanded }?.apply { expanded = false }
                Lifecycle.Event.ON_STOP ->
                    currentItem?.takeIf { it.expanded }?.apply { releasePlayer() }
                // Destroy releases the player, unregisters this observer, clears the field so a
                // later attach could register again, and disposes the click subscriptions.
                Lifecycle.Event.ON_DESTROY -> {
                    releasePlayer()
                    source.lifecycle.removeObserver(this)
                    lifecycleObserver = null
                    disposables.dispose()
                }
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * Inflated with attachToRoot false because RecyclerView attaches the item view itself.
         */
        fun create(parent: ViewGroup): StoreGroupPreviewViewHolder =
            StoreGroupPreviewBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).run {
                    StoreGroupPreviewViewHolder(this)
                }
    }
}
