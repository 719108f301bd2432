/*
 * Binds one effect or sticker row in a RecyclerView and reports user input through four public
 * subjects, each of which emits the holder itself. bind() resets the per-row state, loads the
 * title and thumbnail for StickerViewItem2 rows, picks the download, loading or selected look, and
 * records whether detection applies. The same rotateAnimation and boundResource are then read by
 * the attach and detach callbacks and by handleClick. So a tap, a reattach or a later bind all see
 * the state left by the latest bind.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.StickerExtension
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File

/**
 * The holder listens to its own itemView's attach state so the loading spinner can be restarted or
 * stopped as the row scrolls in and out.
 */
class ViewHolderEffectItem(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {
    /**
     * Each subject is a PublishSubject, so only subscribers present at emission time receive the
     * holder.
     */
    val adjustClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val itemClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val detectionClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val layoutChanges: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    private var currentItem: ElementContract? = null
    /**
     * Set only by a bind that reaches a StickerV2View; every other bind leaves it null, so a click
     * never marks an earlier item's resource.
     */
    private var boundResource: VersionedItem<Any>? = null

    /**
     * Recomputed on every bind and read by handleClick to choose between detectionClicks and
     * itemClicks, and by the alpha step at the end of bind.
     */
    private var detectionEnabled = false

    /**
     * Both sides are 58dp in pixels, passed as the target size to the GIF and bitmap download
     * targets.
     */
    private val thumbWidthPx = DisplayUtil.dipToPx(58f).toInt()
    private val thumbHeightPx = DisplayUtil.dipToPx(58f).toInt()


    /**
     * One Animation instance per holder, shared by bind, the attach callback and handleClick.
     */
    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        itemView.addOnAttachStateChangeListener(this)
        itemView.setOnClickListener { view ->
            handleClick(this, itemView, view)
        }

        // A long press on either the whole row or the adjust layout emits the same holder into
        // layoutChanges.
        Observable.merge(itemView.longClicks(), (itemView.findViewById<RoundedConstraintLayout>(ViewIds.adjust_layout)).longClicks())
                .map { this }
                .subscribe(layoutChanges)

        (itemView.findViewById<RoundedConstraintLayout>(ViewIds.adjust_layout)).clicks()
                .map { this }
                .subscribe(adjustClicks)
    }

    override fun onViewAttachedToWindow(v: View?) {
        // Only isHidden is checked here, whereas bind starts the spinner only when the data is
        // also not selected.
        boundResource?.let {
            if (it.isHidden) {
                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(rotateAnimation)
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View?) {
        if (boundResource != null) {
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
        }
    }


    fun bind(elementContract: ElementContract, glide: RequestManager, detectionAllowed: Boolean) {
        // Written before any async load starts so that the GIF callback's identity check compares
        // against the latest bound item.
        currentItem = elementContract
        // The earlier item's resource is kept only to compare with the new one below.
        val previousResource = boundResource
        boundResource = null
        // Detection is on only for a detection sticker bound below.
        detectionEnabled = false
        // Hidden first on every bind; only a StickerViewItem2 with isFavorite shows it again, so
        // no other item type ever shows the icon.
        itemView.findViewById<ImageView>(ViewIds.favorite_icon).setGone()

        // Other item types skip this block but still reach the enabled, visibility and dimming
        // steps below, with detection off.
        if (elementContract is StickerViewItem2) {
            val data = (elementContract as? StickerViewItem2)?.data
            data?.let { durable ->
                // 이전과 다른 리소스일 때만 제목과 섬네일을 갱신
                if (previousResource == null || data.size != previousResource.size) {

                    itemView.findViewById<TextView>(ViewIds.title).text = (data.item as? StickerV2View)?.name ?: ""
                    // Clearing the old image first keeps the previous item's thumbnail from
                    // showing while the new load is in flight.
                    itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)

                    val filePath = elementContract.data!!.url
                    val isGifFile = elementContract.data!!.mimeType
                    val thumbnailPath = elementContract.data!!.thumbnailUrl
                    // A non-empty mimeType sends the row through the GIF branch; otherwise the
                    // static thumbnail branch runs.
                    if (isGifFile?.isNotEmpty() == true) {
                        if (filePath != null && File(filePath).exists()) {
                            // 파일이 있으니까 파일 섬네일로 불러옴
                            glide.asGif()
                                    .load(data.url?.let { FileUri.getOrCreate(it).uri })
                                    .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
                        } else if (isGifFile.isNotEmpty()) {
                            // gif 이미지를 다운로드 후 파일로 불러옴
                            glide.asGif()
                                    .load(FileUri.getOrCreate(isGifFile).uri)
                                    .into(GifDownloadTarget(thumbWidthPx, thumbHeightPx, filePath
                                            ?: "") { _, _ ->
                                        if (currentItem === elementContract) glide.asGif()
                                                .load(data.url?.let { FileUri.getOrCreate(it).uri })
                                                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
                                    })
                        }
                    } else {
                        if (File(thumbnailPath).exists()) {
                            // 섬네일이 있으니 파일 섬네일로 불러옴
                            glide.load(thumbnailPath.let { FileUri.getOrCreate(it).uri }).into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
                        } else if (data.title.isNotEmpty()) {
                            // 없으니 다운로드 받아서 교체
                            glide
                                    .asBitmap()
                                    .load(data.title.let { FileUri.getOrCreate(it).uri })
                                    .into(BitmapDownloadTarget(thumbWidthPx, thumbHeightPx, elementContract.data!!.thumbnailUrl) { bitmap, source ->
                                        if (source == (currentItem as? StickerViewItem2)?.data?.thumbnailUrl) {
                                            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageBitmap(bitmap)
                                        }
                                    })
                        }
                    }
                }

                // Three outcomes follow. If selected, download is invisible and loading is gone.
                // If not selected and hidden, download is invisible and loading is shown with the
                // spinner. If neither flag is set, download is shown and loading is gone.
                if (data.isSelected) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                } else {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
                }

                if (data.isSelected == false && data.isHidden) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()

                    // The spinner is started only when none is running or the last one has ended,
                    // so a rebind does not restart a running rotation from the beginning.
                    if ((itemView.findViewById<ImageView>(ViewIds.loadingView).animation == null) || itemView.findViewById<ImageView>(ViewIds.loadingView).animation.hasEnded() == true) {
                        itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(rotateAnimation)
                    }
                } else {
                    itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
                }

                // This return leaves only the let block, so the favorite, enabled, visibility and
                // alpha steps still run for this item, with detection off and no resource kept.
                val stickerView = data.item as? StickerV2View
                if (stickerView == null) {
                    return@let
                }

                // A missing extension counts as NONE, so such a sticker never enables detection.
                val detectionType = stickerView.extension?.detectionType ?: StickerExtension.DetectionType.NONE
                // For example, detectionAllowed true with any type other than NONE enables
                // detection. A false detectionAllowed disables it whatever the type.
                detectionEnabled = detectionAllowed && (detectionType != StickerExtension.DetectionType.NONE)
                boundResource = data
            }

            if (elementContract.isFavorite) {
                itemView.findViewById<ImageView>(ViewIds.favorite_icon).show()
            }

            // The adjust and selection backgrounds show only when the item is both enabled and in
            // adjust mode. Otherwise both are made invisible, which keeps their layout space.
            if (elementContract.isEnabled) {
                if (elementContract.isAdjust) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.adjust_layout).show()
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_background).show()

                } else {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_background).setInvisible()
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.adjust_layout).setInvisible()
                }
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_background).setInvisible()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.adjust_layout).setInvisible()
            }
        }
        // This and the steps below run for every item type, not just stickers.
        if (elementContract.isEnabled) {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).show()
            itemView.findViewById<TextView>(ViewIds.title).setTextColor(Companion.selectedTextColor)
        } else {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).setInvisible()
            itemView.findViewById<TextView>(ViewIds.title).setTextColor(Companion.unselectedTextColor)
        }

        if (elementContract.isVisible) {
            itemView.show()
        } else {
            itemView.setInvisible()
        }

        // A detection-capable sticker is dimmed to 0.2 alpha. Because detectionEnabled was reset
        // at the top of bind, every other row returns to full opacity.
        if (detectionEnabled) {
            itemView.findViewById<ConstraintLayout>(ViewIds.imgLayout).alpha = 0.2f
            itemView.findViewById<TextView>(ViewIds.title).alpha = 0.2f
        } else {
            itemView.findViewById<ConstraintLayout>(ViewIds.imgLayout).alpha = 1.0f
            itemView.findViewById<TextView>(ViewIds.title).alpha = 1.0f
        }
    }

    companion object {
        private val selectedTextColor = Color.parseColor("#cc" + "ffffff")
        private val unselectedTextColor = Color.parseColor("#66" + "ffffff")

        /**
         * Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
         */
        fun create(parent: ViewGroup): ViewHolderEffectItem {
            val inflator = LayoutInflater.from(parent.context)
            return ViewHolderEffectItem(inflator.inflate(R.layout.vh_effect_item, parent, false))
        }

        private fun handleClick(ref: ViewHolderEffectItem, itemView: View, view: View) {
            // In detection mode a tap emits only to detectionClicks, leaves the resource untouched
            // and does not emit itemClicks.
            if (ref.detectionEnabled) {
                ref.detectionClicks.onNext(ref)
            } else {
                val target = ref.boundResource
                if (target != null) {
                    // Only an unselected resource starts the spinner, and it is then marked
                    // selected, so a second tap does not restart it. A later bind of this
                    // now-selected data takes the selected branch, which makes download invisible,
                    // clears the animation and hides loading.
                    if (!target.isSelected) {
                        itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(ref.rotateAnimation)
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                        target.isSelected = true
                    }
                }
                // Emitted whether or not a resource is bound, and after isSelected is set, so
                // subscribers already see the updated flag.
                ref.itemClicks.onNext(ref)
            }
        }
    }
}
