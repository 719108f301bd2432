/*
 * Shows one bridge media tile in a RecyclerView. bind takes the first view item of a selection,
 * loads its thumbnail with Glide, shows a video duration badge, and shows or hides the selection,
 * favorite, download and loading overlays from the item's isSelected, isFocused and isChecked
 * flags. init turns taps and long taps into Rx streams that emit this holder through clickSubject
 * and downloadSubject. A tap on an item that is neither focused nor filtered starts the spinner
 * and sets isChecked before it is emitted, so a later bind keeps showing the loading state.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.setInvisible
import com.bumptech.glide.signature.ObjectKey
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.presentation.bridge.BridgeViewItem
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.longClicks

class BridgeItemViewHolder(private val binding: VhPackBridgeFavoriteBinding) :
    RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup): BridgeItemViewHolder {
            return BridgeItemViewHolder(
                VhPackBridgeFavoriteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    private var bridgeItem: BridgeViewItem? = null
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val downloadSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        (binding.baseLayout.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "H,1"
        itemView.clicks()
            .filter { bridgeItem != null }
            .doOnNext {
                // selectionFilter and rotateAnimation are declared below init, but these lambdas
                // only read them when a tap arrives, after construction has finished.
                if (!(bridgeItem!!.isFocused) && !(selectionFilter(layoutPosition))) {
                    binding.downloadLayout.setGone()
                    binding.loadingLayout.show()
                    binding.loadingView.show()
                    binding.loadingView.startAnimation(rotateAnimation)
                    // Sets the flag on the shared view item, so the isChecked branch of bind
                    // redraws the spinner when the holder is rebound.
                    bridgeItem!!.isChecked = true
                }
            }
            .map { this }
            .subscribe(clickSubject)

        // Long taps are not checked for a bound item; they pass whenever the position is not
        // filtered.
        itemView.longClicks()
            .filter { !selectionFilter(layoutPosition) }
            .map { this }
            .subscribe(downloadSubject)
    }

    fun bind(data: StoreSelectionItem.BridgeSelection, requestManager: RequestManager) {
        // Only the first view item is used. With an empty list every later check fails, so the
        // thumbnail is cleared, the badges are hidden and the download overlay is shown.
        bridgeItem = data.viewItems.firstOrNull()
        val thumbnail = bridgeItem?.bridge?.getThumbnailUrl(data.itemCdnPrefix)

        if (thumbnail.isNullOrEmpty()) {
            binding.thumbnailView.setImageDrawable(null)
        } else {
            requestManager
                .load(FileUri.getOrCreate(thumbnail).uri)
                .diskCacheStrategy(if (thumbnail.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE)
                .signature(ObjectKey(thumbnail))
                .fitCenter()
                .into(binding.thumbnailView)
        }

        if (bridgeItem?.bridge?.getMimeType() == MediaItemType.VIDEO) {
            // videoDuration is treated as seconds and scaled to milliseconds for the formatter, so
            // 75 becomes 75000.
            val duration = bridgeItem?.bridge?.videoDuration?.toLong() ?: 0L
            binding.durationBackground.show()
            binding.durationText.text = StringUtils2.formatSecondsFull(duration * 1000L)
        } else {
            binding.durationBackground.setGone()
        }

        if (bridgeItem?.isSelected == true) {
            binding.selectorLayout.show()
        } else {
            binding.selectorLayout.setGone()
        }

        if (data.isFavorite) {
            binding.favoriteIcon.show()
        } else {
            binding.favoriteIcon.setGone()
        }

        if (bridgeItem?.isFocused == true) {
            binding.downloadLayout.setInvisible()
            binding.loadingView.clearAnimation()
            binding.loadingLayout.setGone()
        } else {
            binding.downloadLayout.show()

            if (bridgeItem?.isChecked == true) {
                binding.loadingLayout.show()
                binding.loadingView.startAnimation(rotateAnimation)
                binding.downloadLayout.setInvisible()
            } else {
                binding.loadingView.clearAnimation()
                binding.loadingLayout.setGone()
            }
        }
    }

    /**
     * The default filters nothing: it returns false for every position.
     */
    var selectionFilter: (position: Int) -> Boolean = { false }

    private val rotateAnimation =
        AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)
}
