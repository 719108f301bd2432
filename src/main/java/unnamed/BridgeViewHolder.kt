/*
 * Binds one selectable media entry in a RecyclerView list and turns user input into Rx events. The
 * init block wires item clicks, long clicks, preview clicks and favorite toggles into the public
 * subjects once per holder. bind() fills the thumbnail, aspect ratio, video duration and selection
 * badge, then shows one of three states: focused, checked with a spinner, or a download button.
 * bind() stores the item in currentItem, which the click handler reads and mutates. create()
 * inflates the layout and builds the holder.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.setInvisible
import com.jakewharton.rxbinding3.view.longClicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.presentation.bridge.BridgeViewItem
import com.quavetia.stuckyi.presentation.loader.LoaderItem.BridgeEntry
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_pack_bridge.view.*

class BridgeViewHolder(itemView: View, private val downloadInBackground: Boolean) :
    RecyclerView.ViewHolder(itemView) {

    // Last item passed to bind(); the click handler sets its isChecked flag directly, and bind()
    // compares its bridge id to decide whether to reload the thumbnail.
    private var currentItem: BridgeViewItem? = null

    // user events
    val itemClicks: Subject<ListViewClickEvent> = PublishSubject.create()
    val holderClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val previewClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    val favoriteToggles: Subject<Pair<Boolean, RecyclerView.ViewHolder>> = PublishSubject.create()

    init {
        // the filter is created but never applied
        PorterDuffColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.MULTIPLY)
        itemView.favoriteView.useSmallIcon = true

        // Clicks before the first bind() are filtered out, which the !! reads of currentItem below
        // rely on.
        itemView.clicks()
            .filter { currentItem != null }
            .doOnNext {
                // With foreground downloads, clicking an unfocused item shows the spinner at once
                // and marks the item checked, so the next bind() takes the isChecked branch and
                // keeps the spinner.
                if (!downloadInBackground) {
                    if (!currentItem!!.isFocused) {
                        itemView.layout_download.setGone()
                        itemView.loadingLayout.show()

                        // A new spinner starts only if none is running, so repeated taps do not
                        // restart the rotation.
                        if (itemView.loading_image.animation == null || itemView.loading_image.animation.hasEnded()) {
                            // Turns 0 to 359 degrees around the view's centre, 1000 ms per turn,
                            // repeating until bind() calls clearAnimation().
                            val animation = RotateAnimation(
                                0f,
                                359f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            )
                            animation.duration = 1000
                            animation.repeatCount = Animation.INFINITE

                            itemView.loading_image.startAnimation(animation)
                        }
                        currentItem!!.isChecked = true
                    }
                }
            }
            .map { ListViewClickEvent(this) }
            .subscribe(itemClicks)

        itemView.longClicks().map { this }.subscribe(holderClicks)

        itemView.iv_preview.clicks().map { this }.subscribe(previewClicks)

        itemView.favoriteView.setSelectListener { isFavorite ->
            favoriteToggles.onNext(isFavorite to this)
        }
    }

    fun bind(data: BridgeEntry, requestManager: RequestManager) {
        val item = data.item

        val imageUri = item.thumbnailPath

        // 썸네일 비율
        val ratio = 1 / (item.bridge.thumbnailRatio ?: 1f)

        // The thumbnail is reloaded only for a holder with no item yet or a different bridge id;
        // rebinding the same entry keeps the image already shown.
        val loadThumbnail = currentItem == null || currentItem?.bridge?.id != item.bridge.id

        if (loadThumbnail) {
            itemView.thumbnailView.setImageDrawable(null)

            val uri = FileUri.getOrCreate(imageUri).uri
            val fileSignature = FileSignature(imageUri)
            requestManager
                .load(uri)
                .signature(fileSignature)
                .into(itemView.thumbnailView)
        }

        // ratio is the inverse of thumbnailRatio, or 1 when that is null; with "H,ratio"
        // ConstraintLayout derives the height from the width, so a thumbnailRatio of 0.75 gives
        // "H,1.3333334" and a height of 0.75 times the width.
        itemView.baseLayout.layoutParams = (itemView.baseLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = "H,$ratio"
        }

        if (item.bridge.getMimeType() == MediaItemType.VIDEO) {
            // A null duration becomes 0, and the value is multiplied by 1000 before formatting, so
            // 75 becomes 75000.
            val videoDuration = item.bridge.videoDuration?.toLong() ?: 0L
            itemView.duration_br.show()
            itemView.duration_br.text = StringUtils2.formatSecondsFull(videoDuration * 1000)
        } else {
            itemView.duration_br.setGone()
        }

        // The favorite state is set in both branches; the position badge shows only for selected
        // items, and the preview button only when a selected item is also focused.
        if (item.isSelected) {
            itemView.favoriteView.setFavorite(item.isFavorite)
            itemView.select_layout.show()
            itemView.select_tv.text = item.position.toString()

            if (item.isFocused) {
                itemView.iv_preview.show()
            } else {
                itemView.iv_preview.setGone()
            }
        } else {
            itemView.favoriteView.setFavorite(item.isFavorite)
            itemView.select_layout.setGone()
            itemView.select_tv.text = null
            itemView.iv_preview.setGone()
        }

        when {
            // Focused wins over checked: a focused item hides the download button and stops any
            // spinner, even if it is also checked.
            item.isFocused -> {
                itemView.layout_download.setInvisible()
                itemView.loading_image.clearAnimation()
                itemView.loadingLayout.setGone()
            }
            item.isChecked -> {
                itemView.layout_download.setInvisible()
                // With background downloads a checked item shows no spinner; in both cases the
                // download button stays invisible.
                if (!downloadInBackground) {
                    itemView.loadingLayout.show()

                    val current = itemView.loading_image.animation
                    if (current == null || current.hasEnded()) {
                        val rotation = RotateAnimation(
                            0f,
                            359f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                        rotation.duration = 1000
                        rotation.repeatCount = Animation.INFINITE

                        itemView.loading_image.startAnimation(rotation)
                    }
                } else {
                    itemView.loading_image.clearAnimation()
                    itemView.loadingLayout.setGone()
                }
            }
            else -> {
                // Neither focused nor checked: the download button shows and any spinner left from
                // a recycled binding is stopped.
                itemView.layout_download.show()
                itemView.loading_image.clearAnimation()

                itemView.loadingLayout.setGone()
            }
        }

        // Stored last, so the id check above compares against the previously bound item.
        currentItem = item

        showDebugInfo(itemView, item)
    }

    // Does its work only when DebugSettings.isNeverDebug() returns true. It reveals the debug stub
    // and layout if found and writes the bridge id, plus _version when there is one: id 42 with
    // version 3 gives "42_3".
    private fun showDebugInfo(view: View, item: BridgeViewItem) {
        if (!DebugSettings.isNeverDebug()) return

        val debugViewStub = view.findViewById<ViewStub>(ViewIds.contents_id_stub)
        debugViewStub?.show()

        val debugContentsView = view.findViewById<ConstraintLayout>(ViewIds.debug_contents_layout)
        debugContentsView?.show()

        val id = item.bridge.id
        val ver = item.bridge.version
        if (ver != null) {
            val v = ver.toLong()
            view.findViewById<TextView>(ViewIds.debug_id_tv).text = "${id}_$v"
        } else {
            view.findViewById<TextView>(ViewIds.debug_id_tv).text = "$id"
        }
    }

    companion object {
        private val HIGHLIGHT_COLOR = Color.parseColor("#ff0067")

        /**
         * Inflates without attaching, since RecyclerView adds the holder's view to the parent
         * itself.
         */
        fun create(parent: ViewGroup, downloadInBackground: Boolean): BridgeViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.vh_pack_bridge, parent, false)
            return BridgeViewHolder(view, downloadInBackground)
        }
    }
}
