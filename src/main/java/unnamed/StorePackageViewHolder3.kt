/*
 * Binds a store package into a banner-style row showing a thumbnail loaded through Glide, a hot or
 * new tag, a title and a description. The tag comes from a group type that bindWithType stores
 * before it delegates to bind. Each click on the row is forwarded as this holder through the
 * public clicks subject after recycleCallback has run for it.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.store.StoreGroupType
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R

class StorePackageViewHolder3(
    private val binding: StorePackageItemBinding
) : StoreItemViewHolder<StoreViewItem.Package>(binding.root) {

    /**
     * The titles and colors are read once when the companion is initialised, using the application
     * context, and are shared by every holder.
     */
    companion object Factory2 {
        private val hotTitle: String = StuckyiApplication.getContext().getString(R.string.store_main_hot_item_title)
        private val newTitle: String = StuckyiApplication.getContext().getString(R.string.store_main_new_item_title)
        private val hotColor: Int = Color.parseColor("#FF1754")
        private val newColor: Int = Color.parseColor("#FFEA25")

        fun create90(parent: ViewGroup): StorePackageViewHolder3 {
            val binding = StorePackageItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return StorePackageViewHolder3(binding)
        }
    }

    /**
     * Set only by bindWithType and kept between binds, so a plain bind call reuses the last type
     * given; null selects the new tag.
     */
    private var groupType: StoreGroupType? = null

    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create<RecyclerView.ViewHolder>()

    init {
        // Each click emits the holder itself, and recycleCallback runs for it before the value
        // reaches clicks.
        itemView.clicks().map { this@StorePackageViewHolder3 }
            .doOnNext { holder ->
                recycleCallback(holder)
            }.subscribe(clicks)
    }

    override fun bind(data: StoreViewItem.Package, requestManager: RequestManager) {
        // Null when the package has no banner thumbnail; otherwise built from storeCdnPrefix and
        // that thumbnail.
        val thumbnailPath = data.view.bannerThumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }

        if (thumbnailPath.isNullOrEmpty()) {
            // Clears any image left over from an earlier bind of this recycled view.
            binding.thumbnailImage.setImageDrawable(null)
        } else {
            // GIF paths are stored in the disk cache while other images skip it, and the
            // path-based signature keys any cached entry by its path.
            val usingGif = thumbnailPath.isGifPath()

            requestManager
                .load(FileUri.getOrCreate(thumbnailPath).uri)
                .signature(FileSignature(thumbnailPath))
                .diskCacheStrategy(
                    if (usingGif) {
                        DiskCacheStrategy.ALL
                    } else {
                        DiskCacheStrategy.NONE
                    }
                )
                .centerCrop()
                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .into(binding.thumbnailImage)
        }

        // Only HOT_BANNER gives the hot title and color; every other type, including null, gives
        // the new pair.
        val (tagTitle, tagColor) = if (groupType == StoreGroupType.HOT_BANNER) {
            hotTitle to hotColor
        } else {
            newTitle to newColor
        }

        binding.tagText.setText(tagTitle)
        binding.tagText.setTextColor(tagColor)
        // Banner text takes priority; when it is absent the plain title or description is used, or
        // an empty string if that is null too.
        binding.titleText.setText(data.view.bannerTitle ?: data.view.title.orEmpty())
        binding.descText.setText(data.view.bannerDesc ?: data.view.desc.orEmpty())
    }

    /**
     * The type is stored before binding, so the tag chosen inside bind reflects it.
     */
    fun bindWithType(data: StoreViewItem.Package, requestManager: RequestManager, type: StoreGroupType?) {
        groupType = type
        bind(data, requestManager)
    }
}
