/*
 * Binds one store selection item, either an effect package or a filter, to a grid cell. It picks a
 * thumbnail source by priority, loads it with Glide and sets the download, loading, selector,
 * adjust and favorite views from the item's first view item. Taps, long presses and adjust taps
 * become RxJava streams that emit the holder itself. The first view item's isSelected flag is read
 * as downloaded and its isHidden flag as loading. A tap sets isHidden, so a later bind or
 * re-attach shows the spinner again, and async image callbacks compare against currentItem before
 * drawing.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.subjects.Subject
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks

/**
 * Listens to its own itemView's attach state so the loading spinner can be stopped off-screen and
 * restarted on return.
 */
class FavoriteEffectViewHolder(
    private val binding: EffectItemBinding
) : RecyclerView.ViewHolder(binding.root), View.OnAttachStateChangeListener {
    companion object {
        /**
         * Pixel size computed once from 58 dp and passed as the decode size to the effect branch's
         * download targets.
         */
        val thumbnailWidth = DisplayUtil.dipToPx(58f).toInt()
        val thumbnailHeight = DisplayUtil.dipToPx(58f).toInt()

        private val enabledTextColor = Color.parseColor("#ccffffff")
        private val disabledTextColor = Color.parseColor("#66ffffff")

        /**
         * Shared by every holder; each init reads and increments it, so no two holders get the
         * same number.
         */
        private val idCounter = AtomicInteger(0)

        /**
         * attachToRoot is false because RecyclerView adds the item view to the parent itself.
         */
        fun create(parent: ViewGroup): FavoriteEffectViewHolder {
            val liveClipListItemBinding = EffectItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return FavoriteEffectViewHolder(liveClipListItemBinding)
        }

        /** An adjust tap stands for its holder (CoverRefresher maps the adjust clicks so). */
        @JvmStatic
        fun mapAdjustClick(holder: FavoriteEffectViewHolder, click: Unit): FavoriteEffectViewHolder = holder
    }

    /**
     * Set by bind. Before the first bind it is null, so isDownloaded and isLoading return false
     * and setLoading does nothing.
     */
    private var currentItem: StoreSelectionItem? = null

    /**
     * PublishSubject only delivers clicks that happen after a subscriber attaches. Each stream
     * emits this holder, so receivers read the position from it.
     */
    val itemClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val selectionClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Only this holder can replace the subject; outside code can only subscribe.
     */
    var adjustClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
        private set
    /**
     * Until setSelectableFilter is called, it returns false for every position. Every tap on an
     * undownloaded item then starts loading, and every long press passes.
     */
    private var selectableFilter: (Int) -> Boolean = { false }

    fun setSelectableFilter(filter: (Int) -> Boolean) {
        selectableFilter = filter
    }

    /**
     * Loaded per holder so each cell's spinner runs its own Animation instance.
     */
    private val loadingAnimation: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        val id = "FavoriteEffect_${idCounter.getAndIncrement()}"
        // Registering here pairs with onViewDetachedFromWindow, which clears the spinner, and
        // onViewAttachedToWindow, which restarts it.
        itemView.addOnAttachStateChangeListener(this)

        // doOnNext runs before the click is emitted, so the spinner and the isHidden flag are set
        // before subscribers react. Example: an undownloaded item at position 3 with the filter
        // false for 3 shows loading and sets isHidden to true. A downloaded item emits without any
        // UI change.
        itemView.clicks()
            .doOnNext {
                if (!isDownloaded() && !selectableFilter(layoutPosition)) {
                    binding.loadingView.startAnimation(loadingAnimation)
                    binding.layoutLoading.show()
                    binding.layoutDownload.setInvisible()
                    setLoading(true)
                }
            }
            .map { this }
            .subscribe(itemClicks)

        // Long presses on the whole cell and on the adjust area feed one stream. A press is
        // dropped when the filter accepts the current layoutPosition.
        Observable.merge(
            itemView.longClicks(),
            binding.adjustLayout.longClicks()
        )
            .filter { !selectableFilter(layoutPosition) }
            .map { this }
            .subscribe(selectionClicks)

        // Adjust taps pass no filter, unlike long presses.
        binding.adjustLayout.clicks()
            .map { this }
            .subscribe(adjustClicks)
    }

    /**
     * An empty or null viewItems list, or a null data, gives false through the elvis operator.
     */
    private fun isDownloaded(): Boolean {
        when (val item = currentItem) {
            is StoreSelectionItem.PackageSelection ->
                return item.viewItems?.firstOrNull()?.data?.isSelected
                    ?: false
            is StoreSelectionItem.FilterSelection ->
                return item.viewItems?.firstOrNull()?.isSelected
                    ?: false
            else -> return false
        }
    }

    /**
     * isHidden on the first view item doubles as the loading flag, read when the view re-attaches.
     */
    private fun isLoading(): Boolean {
        when (val item = currentItem) {
            is StoreSelectionItem.PackageSelection ->
                return item.viewItems?.firstOrNull()?.data?.isHidden
                    ?: false
            is StoreSelectionItem.FilterSelection ->
                return item.viewItems?.firstOrNull()?.isHidden
                    ?: false
            else -> return false
        }
    }

    /**
     * Writes into the bound model object, not the views, so the loading state survives a rebind of
     * the same item.
     */
    private fun setLoading(loading: Boolean) {
        when (val item = currentItem) {
            is StoreSelectionItem.PackageSelection ->
                item.viewItems?.firstOrNull()?.data?.isHidden = loading
            is StoreSelectionItem.FilterSelection ->
                item.viewItems?.firstOrNull()?.isHidden = loading
            else -> Unit
        }
    }

    /**
     * Only an effect PackageSelection or a filter FilterSelection updates the views. For any other
     * item, only the item count layout is hidden and currentItem replaced, and the other views
     * keep their previous state.
     */
    fun bind(data: StoreSelectionItem, requestManager: RequestManager) {
        binding.groupItemCountLayout.setGone()
        currentItem = data
        if (data is StoreSelectionItem.PackageSelection && data.type == StoreItemType.EFFECT) {
            val cover = data.viewItems?.firstOrNull()
            // Clears the image first so a recycled cell does not show the previous item's
            // thumbnail while the new one loads.
            binding.thumbIv.setImageDrawable(null)

            // 要顯示愛心
            binding.favoriteIcon.show()

            val path = cover?.data?.url
            val gifUrl = cover?.data?.mimeType
            val thumbnailUrl = cover?.data?.thumbnailUrl
            val title = cover?.data?.title

            // Sources are tried in order: a local file at url as a GIF, then the mimeType value as
            // a GIF source, then a local thumbnail file, then the title as a bitmap source. If
            // none applies, nothing is loaded and the image stays cleared.
            when {
                !path.isNullOrEmpty() && File(path).exists() -> {
                    requestManager
                        .asGif()
                        .load(FileUri.getOrCreate(path!!).uri)
                        .into(binding.thumbIv)
                }
                // The target gets path as its save location. When it finishes, the GIF is reloaded
                // from url into the cell, but only if this same item instance is still bound.
                !gifUrl.isNullOrEmpty() -> {
                    requestManager
                        .asGif()
                        .load(FileUri.getOrCreate(gifUrl!!).uri)
                        .into(GifDownloadTarget(thumbnailWidth, thumbnailHeight, path ?: "", { _, _ ->
                            if (currentItem === data) requestManager
                                .asGif()
                                .load(cover?.data?.url?.let { FileUri.getOrCreate(it).uri })
                                .into(binding.thumbIv)
                        }))
                }
                !thumbnailUrl.isNullOrEmpty() && File(thumbnailUrl).exists() -> {
                    requestManager
                        .load(FileUri.getOrCreate(thumbnailUrl!!).uri)
                        .into(binding.thumbIv)
                }
                // The callback draws only when the item is still bound and the reported save path
                // equals thumbnailUrl, so a result for another target is ignored.
                !title.isNullOrEmpty() -> {
                    requestManager
                            .asBitmap()
                            .load(FileUri.getOrCreate(title).uri)
                            .into(BitmapDownloadTarget(thumbnailWidth, thumbnailHeight, thumbnailUrl ?: "") { bitmap, savePath ->
                                if (currentItem === data && savePath == cover?.data?.thumbnailUrl) {
                                    binding.thumbIv.setImageBitmap(bitmap)
                                }
                            })
                }
            }

            // A name is shown only when the inner item is a StickerV2View; otherwise the title is
            // empty.
            binding.title.text = (cover?.data?.item as? StickerV2View)?.name ?: ""
            val coverData = cover?.data
            if (coverData != null) {
                // 是否已選
                if (coverData.isSelected) {
                    binding.layoutDownload.setInvisible()

                } else {
                    binding.layoutDownload.show()
                }

                // 是否開啟loading
                if (!coverData.isSelected && coverData.isHidden) {
                    // Loading之中
                    binding.layoutDownload.setInvisible()
                    binding.layoutLoading.show()
                    binding.loadingView.startAnimation(loadingAnimation)

                } else {
                    binding.loadingView.clearAnimation()
                    binding.layoutLoading.setGone()
                }
            } else {
                // Without cover data, both the download and the loading layout are hidden.
                binding.layoutDownload.setInvisible()
                binding.layoutLoading.setGone()
            }

            // 是否為可點擊項目
            if (cover?.isEnabled == true) {

                // The adjust area appears only for an enabled cover whose isAdjust is true.
                if (cover.isAdjust) {
                    binding.adjustLayout.show()
                } else {
                    binding.adjustLayout.setInvisible()
                }
                binding.selectorLayout.show()
                binding.selectBackground.show()


                binding.title.setTextColor(enabledTextColor)
            } else {
                binding.adjustLayout.setInvisible()
                binding.selectorLayout.setInvisible()
                binding.selectBackground.setInvisible()

                binding.title.setTextColor(disabledTextColor)
            }

            // This is the item-level flag, separate from the cover's isSelected. Selected items
            // are dimmed to alpha 0.2.
            if (data.isSelected) {
                binding.imgLayout.alpha = 0.2f
                binding.title.alpha = 0.2f
            } else {
                binding.imgLayout.alpha = 1f
                binding.title.alpha = 1f
            }

            // 是否為最愛項目
            if (data.isFavorite) {
                // This overrides the unconditional show earlier in the branch.
                binding.favoriteIcon.show()
            } else {
                binding.favoriteIcon.setGone()
            }
        } else if (data is StoreSelectionItem.FilterSelection && data.type == StoreItemType.FILTER) {
            // viewItems is read without a safe call here, unlike the package branch.
            val cover = data.viewItems.firstOrNull()

            // 要顯示愛心
            binding.favoriteIcon.show()

            val path = cover?.thumbnailUrl
            val title = cover?.title
            when {
                // DiskCacheStrategy.ALL caches both the source and the decoded result.
                !path.isNullOrEmpty() && File(path).exists() -> {
                    requestManager
                            .load(FileUri.getOrCreate(path!!).uri)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(binding.thumbIv)
                }
                // The bitmap is decoded at a fixed 52 dp. The callback ignores the save path and
                // checks only that the same item instance is still bound.
                !title.isNullOrEmpty() -> {
                    requestManager
                            .asBitmap()
                            .load(FileUri.getOrCreate(title).uri)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter()
                            .into(BitmapDownloadTarget(DisplayUtil.dipToPx(52f).toInt(),
                                    DisplayUtil.dipToPx(52f).toInt(), path ?: "") { bitmap, _ ->
                                if (currentItem === data) {
                                    binding.thumbIv.setImageBitmap(bitmap)
                                }
                            })
                }
            }

            binding.title.text = cover?.item?.name ?: ""
            // 是否已選
            if (cover?.isSelected == true) {
                // setGone removes the download layout from layout, where the effect branch only
                // makes it invisible.
                binding.layoutDownload.setGone()

            } else {
                binding.layoutDownload.show()
            }

            // 是否開啟loading
            if (cover?.isHidden == true) {
                // Loading之中
                binding.layoutLoading.show()
                // Here loading does not depend on isSelected, so a selected filter whose isHidden
                // is set still shows the spinner.
                binding.loadingView.startAnimation(loadingAnimation)
            } else {
                binding.loadingView.clearAnimation()
                binding.layoutLoading.setGone()
            }

            // 是否為可點擊項目
            val isEnabled = cover?.isEnabled ?: false
            // Only the selector layout changes with enablement; adjust and background views keep
            // whatever state the last bind left.
            if (isEnabled) {
                binding.selectorLayout.show()
            } else {
                binding.selectorLayout.setGone()
            }

            // 是否為最愛項目
            if (data.isFavorite) {
                binding.favoriteIcon.show()
            } else {
                binding.favoriteIcon.setGone()
            }
        }
    }

    /**
     * Restarts the spinner that detach cleared when the model still marks the item as loading.
     */
    override fun onViewAttachedToWindow(view: View) {
        if (isLoading()) {
            binding.loadingView.startAnimation(loadingAnimation)
        }
    }

    /**
     * Stops the animation unconditionally, whether or not the item is loading.
     */
    override fun onViewDetachedFromWindow(view: View) {
        binding.loadingView.clearAnimation()
    }
}
