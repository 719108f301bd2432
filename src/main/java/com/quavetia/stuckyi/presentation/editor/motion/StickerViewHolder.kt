/*
 * Binds one sticker row in a RecyclerView. It shows a selection highlight, row visibility and
 * either a "none" tile or a sticker thumbnail with download and loading overlays. Clicks pass
 * through updateLoadingState3, which may start the spinner, and then emit the holder on
 * attachSignal. Thumbnails load with Glide, either straight from a local file or through download
 * targets. Their callbacks check that the holder still shows the same item before touching the
 * image. Attach and detach events restart or stop the spinner based on boundModel.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import unnamed.ElementContract
import com.bumptech.glide.load.resource.gif.GifDrawable
import unnamed.PlaceholderItem
import unnamed.StickerViewItem
import unnamed.StickerViewItem2
import unnamed.StoragePaths
import unnamed.VersionedItem

class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {
    /**
     * Every click is pushed into this relay. attachSignal2 exposes the same instance under its
     * Subject type.
     */
    private val attachSignal: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val attachSignal2: Subject<RecyclerView.ViewHolder>
        get() = attachSignal

    /**
     * Both thumbnail dimensions are 50dp converted to pixels and passed to the download targets.
     */
    private val thumbWidth: Int = DisplayUtil.dipToPx(50F).toInt()
    private val thumbHeight: Int = DisplayUtil.dipToPx(50F).toInt()
    /**
     * Set at the start of every bind; ThumbnailCallback compares its id to spot rebinding.
     */
    private var currentItem: ElementContract? = null
    /**
     * Last sticker data shown; null after a placeholder bind or before any sticker bind. Its size
     * decides whether bind reloads the thumbnail.
     */
    var boundModel: VersionedItem<Any>? = null
        private set
    /**
     * One Animation instance is reused for every spinner start in this holder.
     */
    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        // The holder listens to its own view so the spinner can be restarted or cleared as the row
        // enters or leaves the window.
        itemView.addOnAttachStateChangeListener(this)

        // Each click emits this holder
        itemView.clicks()
            .doOnNext { updateLoadingState3(itemView, it) }
            .map { this }
            .subscribe(attachSignal)
    }

    /**
     * Runs before the click is emitted. For an unselected StickerViewItem it shows the spinner,
     * hides the download badge and sets isSelected, so later clicks leave the overlays alone. For
     * any other or null model it hides all overlays.
     */
    private fun updateLoadingState3(itemView: View, @Suppress("UNUSED_PARAMETER") unit: Unit) {
        val model = boundModel
        if (model is StickerViewItem) {
            if (!model.isSelected) {
                itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(rotateAnimation)
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                model.isSelected = true
            }
        } else resetLoading()
    }

    /**
     * Enabled items get the selector and the brighter text color. The rest of the method applies
     * only to StickerViewItem2 with non-null data.
     */
    fun bind(item: ElementContract, requestManager: RequestManager) {
        currentItem = item
        if (item.isEnabled) {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).show()
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(SELECTED_TEXT_COLOR)
        } else {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).setInvisible()
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(UNSELECTED_TEXT_COLOR)
        }
        if (item.isVisible) itemView.show() else itemView.setInvisible()
        if (item !is StickerViewItem2) return
        val data = item.data ?: return

        when (data) {
            is PlaceholderItem -> {
                // A placeholder clears the thumbnail and shows the "none" tile, dimmed to 0.4
                // alpha when the item is disabled. It also clears boundModel, so the next sticker
                // bind always reloads.
                itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
                itemView.findViewById<TextView>(ViewIds.name_tv).text = itemView.context.getString(R.string.none_btn)
                if (item.isEnabled) itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).alpha = 1f
                else itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).alpha = 0.4f
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).show()
                boundModel = null
                return
            }
            is StickerViewItem -> {
                val stickerItem = data.item
                // With a null inner item nothing is updated and boundModel keeps its previous
                // value.
                if (stickerItem != null) {
                    // The thumbnail is reloaded only when nothing was bound before or the size
                    // differs; a rebind with an equal size keeps the current image and name.
                    if (boundModel == null || data.size != boundModel!!.size) {
                        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
                        itemView.findViewById<TextView>(ViewIds.name_tv).text = stickerItem.name
                        var needsHideNoneLayout = false
                        with(data) {
                            // Choose the loader from the source and cache paths that are available
                            if ((mimeType.isNullOrEmpty() && !title.endsWith(StoragePaths.gifSuffix))) {
                                needsHideNoneLayout = loadThumbnailWithSave(title, thumbnailUrl, thumbWidth, thumbHeight, itemView.findViewById(ViewIds.thumb_iv), requestManager)
                            } else if (!mimeType.isNullOrEmpty() && !url.isNullOrEmpty()) {
                                needsHideNoneLayout = loadThumbnailFromFile(mimeType!!, url!!, thumbWidth, thumbHeight, itemView.findViewById(ViewIds.thumb_iv), requestManager)
                            } else if (title.endsWith(StoragePaths.gifSuffix)) {
                                // For GIF titles, url is preferred, and thumbnailUrl is used only
                                // if it also ends with the GIF suffix. If neither applies, no
                                // loader runs and the "none" tile stays visible.
                                val gifUrl = when {
                                    !url.isNullOrEmpty() -> url
                                    thumbnailUrl.endsWith(StoragePaths.gifSuffix) -> thumbnailUrl
                                    else -> null
                                }
                                if (gifUrl != null) {
                                    // The title is passed in the mimeType slot, so it becomes the
                                    // download source when no file exists at gifUrl.
                                    needsHideNoneLayout = loadThumbnailFromFile(title, gifUrl, thumbWidth, thumbHeight, itemView.findViewById(ViewIds.thumb_iv), requestManager)
                                }
                            }
                        }
                        // The "none" tile is hidden only when one of the loaders reported that it
                        // started a load.
                        if (needsHideNoneLayout) {
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).setGone()
                        }
                    }

                    // The download badge is shown only for items not yet selected.
                    if (data.isSelected) itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                    else itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()

                    // isHidden drives the loading overlay. The spinner starts here, and the same
                    // flag makes onViewAttachedToWindow restart it.
                    if (data.isHidden) {
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(rotateAnimation)
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                    } else {
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
                    }
                    boundModel = data
                }
            }
        }
    }

    /**
     * Receives a finished GIF download and applies it only if the holder still shows the same
     * item.
     */
    private inner class ThumbnailCallback(
        private val requestManager: RequestManager,
        private val savePath: String,
        private val imageView: ImageView
    ): Function2<GifDrawable, String, kotlin.Unit> {
        /**
         * Captured when the callback is built during bind, not when the download finishes.
         */
        private val expectedId = currentItem?.id

        override fun invoke(buffer: GifDrawable, path: String) {
            // The GIF is applied only if the holder is still bound to the same sticker.
            if (expectedId == currentItem?.id) onThumbnailReady(buffer, path)
        }

        /**
         * Ignores the delivered drawable and reloads the GIF from savePath into the image view.
         */
        fun onThumbnailReady(@Suppress("UNUSED_PARAMETER") buffer: GifDrawable, @Suppress("UNUSED_PARAMETER") path: String) {
            requestManager.asGif().load(FileUri.getOrCreate(savePath).uri).into(imageView)
        }
    }

    /**
     * Returns true when a load was started. It loads from the file at url if it exists, or else
     * downloads from the mimeType URI through GifDownloadTarget with url as the save path. It
     * returns false when url is missing and mimeType is empty.
     */
    private fun loadThumbnailFromFile(mimeType: String?, url: String, width: Int, height: Int, imageView: ImageView, requestManager: RequestManager): Boolean {
        val callback = ThumbnailCallback(requestManager, url, imageView)
        return if (File(url).exists()) {
            requestManager.asGif().load(FileUri.getOrCreate(url).uri).into(imageView)
            true
        } else if (!mimeType.isNullOrEmpty()) {
            requestManager.asGif().load(FileUri.getOrCreate(mimeType).uri).into(GifDownloadTarget(width, height, url, callback))
            true
        } else {
            false
        }
    }

    /**
     * Bitmap counterpart of loadThumbnailFromFile: it uses the local thumbnailUrl file if present,
     * or else loads from the title URI into BitmapDownloadTarget saving to thumbnailUrl. It
     * returns false only when both fail.
     */
    private fun loadThumbnailWithSave(title: String, thumbnailUrl: String, width: Int, height: Int, imageView: ImageView, requestManager: RequestManager): Boolean {
        class BitmapSetter: Function2<Bitmap, String, kotlin.Unit> {
            override fun invoke(bitmap: Bitmap, savePath: String) {
                // Sets the bitmap only if its save path matches the thumbnailUrl of the model
                // bound when the callback fires, so a rebound row is left untouched.
                if (savePath == boundModel?.thumbnailUrl) imageView.setImageBitmap(bitmap)
            }
        }
        val bitmapSetter = BitmapSetter()
        return if (File(thumbnailUrl).exists()) {
            requestManager.load(FileUri.getOrCreate(thumbnailUrl).uri).into(imageView)
            true
        } else if (!title.isNullOrEmpty()) {
            requestManager.asBitmap().load(FileUri.getOrCreate(title).uri).into(BitmapDownloadTarget(width, height, thumbnailUrl, bitmapSetter))
            true
        } else {
            false
        }
    }

    /**
     * Restarts the spinner for a hidden model after reattachment, since detaching cleared its
     * animation; with no model all overlays are hidden.
     */
    override fun onViewAttachedToWindow(v: View) {
        if (boundModel != null) {
            if (boundModel!!.isHidden) {
                itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(rotateAnimation)
            }
        } else resetLoading()
    }

    /**
     * Stops the spinner while off screen but keeps the overlays, so reattachment can restart it.
     */
    override fun onViewDetachedFromWindow(v: View) {
        if (boundModel != null) {
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
        } else resetLoading()
    }

    /**
     * Hides the download badge and the loading overlay and stops the spinner.
     */
    private fun resetLoading() {
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
        itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
        itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
    }

    companion object Factory {
        /**
         * Both colors are white; the selected one has a higher alpha than the unselected one.
         */
        private val SELECTED_TEXT_COLOR = Color.parseColor("#CCFFFFFF")
        private val UNSELECTED_TEXT_COLOR = Color.parseColor("#66FFFFFF")

        /**
         * Inflates the row without attaching it to the parent, as RecyclerView requires for holder
         * views.
         */
        fun create10(parent: ViewGroup): StickerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return StickerViewHolder(inflater.inflate(R.layout.vh_track_animation_sticker, parent, false))
        }
    }
}
