/*
 * Binds one special-filter entry into a list row and turns taps on that row into selection events.
 * bindContent sets the row from the item's flags: the selection frame and name colour, the loading
 * spinner, the thumbnail and the download badge. bindItem adds an optional debug label.
 * currentItem records the last bound item, and both the asynchronous thumbnail callback and the
 * click handler installed by create read it. A tap on a row whose item is not yet selected marks
 * it selected, so the download badge stays hidden when the row is bound again.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy

class SpecialFilterViewHolder(itemView: View) : VersionedItemViewHolder(itemView) {
    /**
     * One animation instance per holder, started both by bindContent when an item is hidden and by
     * the click handler.
     */
    private val loadingAnimation: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    /**
     * Stays null until the first bind, and the click filter drops taps until then.
     */
    private var currentItem: VersionedItem<Any?>? = null

    fun getItem(): VersionedItem<Any?>? {
        return currentItem
    }

    /**
     * Alpha 0x66 (102 of 255) gives white at about 40% opacity for names of rows that are not
     * selected.
     */
    private val unselectedTextColor = Color.parseColor("#66FFFFFF")

    override fun bindContent(item: VersionedItem<Any?>, requestManager: RequestManager, isSelected: Boolean) {
        currentItem = item
        // Throws ClassCastException if the payload is not a SpecialFilterView.
        val content = item.item as SpecialFilterView


        if (isSelected) {
            itemView.findViewById<ConstraintLayout>(ViewIds.selector_iv).show()
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(Color.WHITE)
        } else {
            itemView.findViewById<ConstraintLayout>(ViewIds.selector_iv).setInvisible()
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(unselectedTextColor)
        }

        if (item.isHidden) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
            itemView.findViewById<ImageView>(ViewIds.loadingView).show()
            itemView.findViewById<ImageView>(ViewIds.loadingView)
                .startAnimation(loadingAnimation)
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
            itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
        }

        itemView.findViewById<TextView>(ViewIds.name_tv).text = content.name


        // Clears the old image first, so a recycled row does not show the previous item's
        // thumbnail while the new one loads.
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)

        // A file at thumbnailUrl is a local copy that can be shown directly, so Glide's disk cache
        // is turned off for it.
        if (File(item.thumbnailUrl).exists()) {
            requestManager
                .load(FileUri.getOrCreate(item.thumbnailUrl).uri)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate())
                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        } else if (item.title.isNotEmpty()) {
            // Load the source, save it to the thumbnail path and show the bitmap
            requestManager.asBitmap().load(FileUri.getOrCreate(item.title).uri)
                .into(
                    BitmapDownloadTarget(
                        DisplayUtil.dipToPx(52f).toInt(),
                        DisplayUtil.dipToPx(52f).toInt(),
                        item.thumbnailUrl
                    ) { bitmap, _ ->
                        if (currentItem === item) itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageBitmap(bitmap)
                    }
                )
        }

        // The item's own isSelected flag, not the isSelected parameter, decides the download
        // badge: false shows it and true hides it.
        if (item.isSelected) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
        }
    }

    override fun bindItem(
        item: VersionedItem<Any?>,
        requestManager: RequestManager,
        isSelected: Boolean,
        isDebugMode: Boolean
    ) {
        bindContent(item, requestManager, isSelected)
        // Requires the item to be a FilterViewItem.
        bindDebugInfo(itemView, item as FilterViewItem, isDebugMode)
    }


    private fun bindDebugInfo(itemView: View, item: FilterViewItem, isDebugMode: Boolean) {
        // Does nothing unless DebugSettings is enabled, so debug views are left untouched in
        // normal use.
        if (DebugSettings.isEnabled().not()) return
        itemView.findViewById<ViewStub>(ViewIds.contents_id_stub)?.show()
        val size = item.size
        item.item.version?.let {
            // For example, size 3 and version 12 give the label "3_12". Without a version the
            // label is just "3".
            itemView.findViewById<TextView>(ViewIds.debug_id_tv).text = "${size}_${it.toLong()}"
        } ?: run {
            itemView.findViewById<TextView>(ViewIds.debug_id_tv).text = size.toString()
        }

        if (isDebugMode) {
            itemView.findViewById<ImageView>(ViewIds.debug_selector_layout).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.debug_selector_layout).setGone()
        }
    }

    companion object {
        fun create(parent: ViewGroup): SpecialFilterViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return SpecialFilterViewHolder(
                inflater.inflate(R.layout.vh_b612_sticker, parent, false)
            ).apply {
                // The filter drops taps until something is bound. After the first tap the flag is
                // true, so later taps skip the UI change but still emit this holder to
                // viewHolderEvents.
                itemView.clicks()
                    .filter { getItem() != null }
                    .doOnNext {
                        if (!getItem()!!.isSelected) {
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                            itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                            itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                            getItem()!!.isSelected = true
                        }
                    }
                    .map { this }
                    .subscribe(viewHolderEvents)
            }
        }
    }
}
