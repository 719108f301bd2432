/*
 * Shows one sticker row: its name, selection frame, loading spinner, download badge, favorite icon
 * and a thumbnail read from a local file or fetched from data.title. create inflates the row and
 * turns its clicks into selectClicks and longClicks, which both ignore events until bind has
 * stored selectedItem. A click on an item whose isSelected is false switches the row to its
 * loading state and sets that flag before the holder is emitted. bindAll runs bind and then the
 * debug overlay.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File

class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bind; the click streams read it to know which item the row shows.
     */
    var selectedItem: FilterViewItem? = null
        private set

    private val dimTextColor = Color.parseColor("#66FFFFFF")
    val selectClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val longClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * One Animation per holder, started by both bind and the click handler on loadingView.
     */
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    // Shows the item's id and version only in debug mode
    private fun bindDebugInfo(root: View, data: FilterViewItem, selected: Boolean) {
        // The safe call on the stub skips it when it is no longer found in the row.
        if (!DebugSettings.isNeverDebug()) return
        root.findViewById<ViewStub>(ViewIds.contents_id_stub)?.show()

        val context = data.item
        val itemId = context.id
        // With a version the label reads id_version, so id 42 and version 7 give 42_7; otherwise
        // it is just 42. The version branch ends in an assignment, so run yields Unit and the
        // elvis branch is not taken.
        context.version?.run {
            root.findViewById<TextView>(ViewIds.debug_id_tv).text = "${itemId}_${toLong()}"
        } ?: run {
            root.findViewById<TextView>(ViewIds.debug_id_tv).text = "$itemId"
        }
        // Here selected is the debuggable flag passed from bindAll, not the row's selection.
        if (selected) {
            root.findViewById<ImageView>(ViewIds.debug_selector_layout).show()
        } else {
            root.findViewById<ImageView>(ViewIds.debug_selector_layout).setGone()
        }
    }

    fun bind(data: FilterViewItem, selected: Boolean, requestManager: RequestManager) {
        with(itemView) {
            selectedItem = data
            val context = data.item
            // The selected argument drives only the frame and the name color; the download badge
            // follows data.isSelected further down.
            if (selected) {
                findViewById<ConstraintLayout>(ViewIds.selector_iv).show()
                findViewById<TextView>(ViewIds.name_tv).setTextColor(Color.WHITE)
            } else {
                findViewById<ConstraintLayout>(ViewIds.selector_iv).setInvisible()
                findViewById<TextView>(ViewIds.name_tv).setTextColor(dimTextColor)
            }

            // isHidden shows the spinner; clearAnimation in the other branch stops a spinner left
            // running on this reused holder by an earlier bind or click.
            if (data.isHidden) {
                findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                findViewById<ImageView>(ViewIds.loadingView).show()
                findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
            } else {
                findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
                findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                findViewById<ImageView>(ViewIds.loadingView).setGone()
            }

            findViewById<TextView>(ViewIds.name_tv).text = context.name
            // Cleared first so a reused holder does not show the previous item's thumbnail while
            // loading, or at all when neither source applies.
            findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
            // A local file at thumbnailUrl wins; otherwise a non-empty title is loaded as a 52dp
            // bitmap through BitmapDownloadTarget, which is also given thumbnailUrl and whose
            // callback puts the bitmap into thumb_iv.
            if (File(data.thumbnailUrl).exists()) {
                requestManager
                    .load(FileUri.getOrCreate(data.thumbnailUrl).uri)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<ImageView>(ViewIds.thumb_iv))
            } else if (data.title.isNotEmpty()) {
                requestManager
                    .asBitmap()
                    .load(FileUri.getOrCreate(data.title).uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(
                        BitmapDownloadTarget(
                            DisplayUtil.dipToPx(52f).toInt(),
                            DisplayUtil.dipToPx(52f).toInt(),
                            data.thumbnailUrl,
                            { bitmap, _ -> findViewById<ImageView>(ViewIds.thumb_iv).setImageBitmap(bitmap) }
                        )
                    )
            }
            // isSelected hides the download badge; the click handler sets this flag, so a later
            // rebind keeps the badge hidden.
            if (data.isSelected) {
                findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
            } else {
                findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
            }

            if (data.isEnabled) {
                findViewById<ImageView>(ViewIds.favorite_icon).show()
            } else {
                findViewById<ImageView>(ViewIds.favorite_icon).setGone()
            }
        }
    }

    fun bindAll(data: FilterViewItem, requestManager: RequestManager, selected: Boolean, debuggable: Boolean) {
        bind(data, selected, requestManager)
        bindDebugInfo(itemView, data, debuggable)
    }

    companion object {
        fun create(parent: ViewGroup): StickerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.vh_b612_sticker, parent, false)
            return StickerViewHolder(view).apply {
                val thisApply = this
                // The filter drops clicks that arrive before the first bind, which keeps
                // selectedItem!! below from failing; map then replaces the click event with the
                // holder itself.
                itemView.clicks()
                    .filter { thisApply.selectedItem != null }
                    .doOnNext {
                        // Switch to the loading state right away before the click is forwarded
                        thisApply.run {
                            val data = selectedItem!!
                            // Only the first click on an item changes the row; setting isSelected
                            // makes later clicks skip this block while they are still forwarded.
                            if (!data.isSelected) {
                                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
                                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                                itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                                data.isSelected = true
                            }
                        }
                    }
                    .map { thisApply }
                    .subscribe(selectClicks)
                // Long clicks pass the same filter but change no view state.
                itemView.longClicks()
                    .filter { thisApply.selectedItem != null }
                    .map { thisApply }
                    .subscribe(longClicks)
            }
        }
    }
}
