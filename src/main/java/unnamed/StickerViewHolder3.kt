/*
 * Shows one sticker row in a RecyclerView and turns touches on the row into relay events. A
 * gesture detector built in init emits (holder, true) on a long press and emits the holder on a
 * single tap. The raw touch listener emits (holder, false) when a finger lifts or the touch is
 * cancelled. bindContent remembers the bound item and loads a thumbnail from a local file or from
 * the title source. It then shows the download badge or a spinning loader according to the item's
 * flags.
 */
package unnamed

import android.graphics.Color
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

class StickerViewHolder3(itemView: View) : VersionedItemViewHolder(itemView) {

    /**
     * Carries true when a long press starts and false when the touch ends, so subscribers see both
     * edges of a selection.
     */
    val selectionRelay: Relay<Pair<RecyclerView.ViewHolder, Boolean>> = PublishRelay.create()
    /** Emits this holder on a single tap. */
    val clickRelay: Relay<RecyclerView.ViewHolder> = PublishRelay.create()
    /**
     * The item last bound. Async bitmap callbacks compare against it by identity, so a recycled
     * row ignores loads started for an earlier item.
     */
    private var currentItem: VersionedItem<Any?>? = null

    /**
     * One animation instance, started and cleared on the loader view across binds.
     */
    private val rotateAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        val gestureDetector = TouchGestureDetector(itemView.context, object : TouchGestureDetector.SimpleGestureListener() {
            override fun onLongPress(e: MotionEvent?) {
                selectionRelay.accept(this@StickerViewHolder3 to true)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                clickRelay.accept(this@StickerViewHolder3)
                return true
            }

            override fun onTouchUp(event: MotionEvent) {}

            override fun onTouchMove(event: MotionEvent, distanceX: Float, distanceY: Float) {}

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            override fun onShowPress(e: MotionEvent?) {}
        })

        itemView.setOnTouchListener { v, event ->
            // Lifting or cancelling the touch ends the long-press selection.
            when (event.actionMasked) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    selectionRelay.accept(this to false)
                }
                // A secondary finger lifting also ends the selection, even while another finger
                // stays down.
                MotionEvent.ACTION_POINTER_UP -> {
                    selectionRelay.accept(this to false)
                }
            }

            // The detector's result becomes the listener's return value, which tells the view
            // whether the touch was consumed.
            gestureDetector.onTouchEvent(event)
        }
    }

    override fun bindContent(item: VersionedItem<Any?>, requestManager: RequestManager, isSelected: Boolean) {
        currentItem = item

        // The cast assumes the payload is a StickerV2View. Any other payload throws
        // ClassCastException.
        val sticker = item.item as StickerV2View
        itemView.findViewById<ConstraintLayout>(ViewIds.selector_iv).setInvisible()
        itemView.findViewById<TextView>(ViewIds.name_tv).text = sticker.name
        itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(Color.WHITE)

        // A thumbnail already on disk is loaded directly and skips the memory cache. Otherwise a
        // non-empty title is used as the download source. With no file and an empty title, nothing
        // is loaded here.
        if (File(item.thumbnailUrl).exists()) {
            requestManager.load(FileUri.getOrCreate(item.thumbnailUrl).uri)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true))
                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        } else if (item.title.isNotEmpty()) {
            val imageView = itemView.findViewById<ImageView>(ViewIds.thumb_iv)

            // The target is sized from the image view's current width and height and also receives
            // the thumbnail path.
            requestManager.asBitmap().load(FileUri.getOrCreate(item.title).uri)
                .into(
                    BitmapDownloadTarget(imageView.width, imageView.height, item.thumbnailUrl) { bitmap, _ ->
                        if (currentItem === item) itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageBitmap(bitmap)
                    }
                )
        }

        when {
            // Flags are checked in order, so isSelected wins over isHidden. Example: selected and
            // hidden hides both the badge and the loader; hidden only shows the spinning loader;
            // neither shows the download badge.
            item.isSelected -> {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
                // Clearing the animation before hiding stops a rotation left running from an
                // earlier bind of this recycled view.
                itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
            }
            item.isHidden -> {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
                itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(rotateAnimation)
            }
            else -> {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
            }
        }
    }

    companion object {
        /**
         * attachToRoot is false so the RecyclerView adds the view itself, while parent still
         * supplies the layout params.
         */
        fun create(parent: ViewGroup): StickerViewHolder3 = StickerViewHolder3(
            LayoutInflater.from(parent.context).inflate(
                R.layout.vh_b612_sticker, parent, false
            )
        )
    }
}
