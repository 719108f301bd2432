package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File

/**
 * A favourite effect or filter in the favourites list (EffectListAdapter): its thumbnail, the
 * download and loading layers, the favourite mark, and the adjust button of an adjustable effect.
 * A tap on the item goes to itemClicks, a tap on an item that the selectable filter does not mark
 * as selected also goes to selectionClicks, and a tap on the adjust button to adjustClicks.
 */
class FavoriteEffectViewHolder(private val binding: EffectItemBinding) : RecyclerView.ViewHolder(binding.root) {
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    val itemClicks: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    val selectionClicks: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    val adjustClicks: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    private var selectableFilter: (position: Int) -> Boolean = { false }

    fun setSelectableFilter(filter: (position: Int) -> Boolean) {
        selectableFilter = filter
    }

    /**
     * Effect packages show their first item, filter selections their first filter. An item that
     * is neither shows an empty thumbnail without layers.
     */
    fun bind(item: StoreSelectionItem, requestManager: RequestManager) {
        var adjustable = false
        var enabled = false
        val data: VersionedItem<*>? = when (item) {
            is StoreSelectionItem.PackageSelection -> item.viewItems.firstOrNull()?.let { viewItem ->
                adjustable = viewItem.isAdjust
                enabled = viewItem.isEnabled
                viewItem.data
            }
            is StoreSelectionItem.FilterSelection -> item.viewItems.firstOrNull()?.also {
                enabled = it.isSelected
            }
            else -> null
        }

        binding.thumbIv.setImageDrawable(null)
        binding.thumbnailLayout.setClippedBackgroundColor(Color.TRANSPARENT)
        binding.title.text = data?.title.orEmpty()

        // A thumbnail saved on the device wins over the remote one, so nothing is downloaded twice.
        val localThumbnail = data?.thumbnailUrl
        val remoteThumbnail = data?.url
        when {
            !localThumbnail.isNullOrEmpty() && File(localThumbnail).exists() ->
                requestManager.load(FileUri.getOrCreate(localThumbnail).uri).into(binding.thumbIv)
            !remoteThumbnail.isNullOrEmpty() ->
                requestManager.load(remoteThumbnail).override(thumbnailWidth, thumbnailHeight).into(binding.thumbIv)
        }

        // isSelected marks a downloaded item and isHidden one being downloaded (VersionedItem).
        if (data == null || data.isSelected) {
            binding.layoutDownload.setInvisible()
        } else {
            binding.layoutDownload.show()
        }
        if (data != null && !data.isSelected && data.isHidden) {
            binding.layoutDownload.setInvisible()
            binding.layoutLoading.show()
            binding.loadingView.startAnimation(loadingAnimation)
        } else {
            binding.loadingView.clearAnimation()
            binding.layoutLoading.setGone()
        }

        if (enabled) binding.selectorLayout.show() else binding.selectorLayout.setInvisible()
        if (item.isFavorite) binding.favoriteIcon.show() else binding.favoriteIcon.setGone()
        // The adjust button shows on a selected, adjustable effect only.
        if (adjustable && enabled) binding.adjustLayout.show() else binding.adjustLayout.setGone()
    }

    init {
        val itemViewClicks = itemView.clicks().share()

        itemViewClicks
            .map { this }
            .subscribe(itemClicks)

        itemViewClicks
            .filter { !selectableFilter(bindingAdapterPosition) }
            .map { this }
            .subscribe(selectionClicks)

        binding.adjustLayout.clicks()
            .map { mapAdjustClick(this, it) }
            .subscribe(adjustClicks)
    }

    companion object {
        /** Square thumbnails as wide as an effect item of the favourites list. */
        val thumbnailWidth: Int
            get() = StuckyiApplication.appContext.resources.getDimensionPixelSize(R.dimen.effect_deco_item_view_width)
        val thumbnailHeight: Int
            get() = thumbnailWidth

        /** An adjust tap stands for its holder (CoverRefresher maps taps the same way). */
        @JvmStatic
        fun mapAdjustClick(holder: FavoriteEffectViewHolder, click: Unit): FavoriteEffectViewHolder = holder

        fun create(parent: ViewGroup): FavoriteEffectViewHolder =
            FavoriteEffectViewHolder(EffectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
