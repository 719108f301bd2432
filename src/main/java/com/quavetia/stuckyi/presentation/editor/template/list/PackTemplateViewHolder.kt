/*
 * Fills one template list row with its thumbnail, aspect ratio, duration, title, author profile,
 * use and like counts, and new badge. Tap handlers are set up once in init and report
 * bindingAdapterPosition to the item or profile callback, while bind refills every view each time
 * a recycled holder gets a new model. The only state kept between binds is lastItem. bindThumbnail
 * reads it before bind overwrites it at the end, so the thumbnail reloads only when the template
 * id changes. The companion create inflates the row layout and passes the options through.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import unnamed.clicks
import io.reactivex.subjects.PublishSubject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.extension.formatCompactCount
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import com.fendezo.vitacn.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import unnamed.BaseViewHolder2
import com.bumptech.glide.signature.ObjectKey
import unnamed.ListItemModel
import com.bumptech.glide.request.RequestOptions
import unnamed.TimeFormatter
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map

class PackTemplateViewHolder(
    itemView: View,
    private val thumbnailPrefix: String?,
    private val hideProfile: Boolean,
    private val lifecycleOwner: LifecycleOwner,
    private val onItemClick: ((Int) -> Unit)?,
    private val onProfileClick: ((Int) -> Unit)?
) : BaseViewHolder2<ListItemModel.TemplateItem>(itemView) {

    /**
     * Template from the previous bind, or null before the first one. bindThumbnail compares its id
     * with the incoming item's id to avoid reloading the same image.
     */
    private var lastItem: TemplateViewItem? = null

    companion object factory {
        fun create(
            parent: ViewGroup,
            thumbnailPrefix: String? = null,
            hideProfile: Boolean = false,
            lifecycleOwner: LifecycleOwner,
            onItemClick: ((Int) -> Unit)? = null,
            onProfileClick: ((Int) -> Unit)? = null
        ): PackTemplateViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself, but the
            // parent still supplies the layout params.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_pack_template, parent, false)
            return PackTemplateViewHolder(
                view, thumbnailPrefix, hideProfile, lifecycleOwner, onItemClick, onProfileClick
            )
        }
    }

    init {
        PublishSubject.create<ListItemModel.TemplateItem>()

        // The tapped row's position is taken at the tap: a list update within the 500 ms leaves the
        // holder without one until it is laid out again.
        // Taps within 500 ms are dropped. Collection is tied to the lifecycle owner's scope, not
        // to binding, so it stops when that owner is destroyed.
        itemView.clicks()
            .map { bindingAdapterPosition }
            .debounce(500L)
            .onEach { onItemClick?.invoke(it) }
            .launchIn(lifecycleOwner.lifecycleScope)

        // The profile image, nickname and use count each route to onProfileClick through their own
        // 500 ms debounce. Quick taps on two different views can therefore both fire.
        itemView.findViewById<ImageView>(ViewIds.profile_thumbnail).clicks()
            .map { bindingAdapterPosition }
            .debounce(500L)
            .onEach { onProfileClick?.invoke(it) }
            .launchIn(lifecycleOwner.lifecycleScope)

        itemView.findViewById<TextView>(ViewIds.nickname).clicks()
            .map { bindingAdapterPosition }
            .debounce(500L)
            .onEach { onProfileClick?.invoke(it) }
            .launchIn(lifecycleOwner.lifecycleScope)
        itemView.findViewById<TextView>(ViewIds.use_count).clicks()
            .map { bindingAdapterPosition }
            .debounce(500L)
            .onEach { onProfileClick?.invoke(it) }
            .launchIn(lifecycleOwner.lifecycleScope)
    }

    /**
     * Call order matters: bindThumbnail runs while lastItem still holds the previous item, and
     * lastItem is replaced only on the last line.
     */
    override fun bind(
        model: ListItemModel.TemplateItem,
        requestManager: RequestManager,
        forceUpdate: Boolean
    ) {
        val item = model.templateViewItem
        bindLikes(item, model.templateInfo)
        bindThumbnail(item, requestManager)
        // --- 템플릿 엔티티 nullable 처리 ---
        val thumbnailRatio = item.template.thumbnailRatio ?: 1f
        // ConstraintLayout reads a single number as width/height, with "H," meaning height is
        // derived from width. For example, thumbnailRatio 0.5 gives "H,2.0", so the height is half
        // the width. A missing ratio gives "H,1.0", a square.
        val ratio = 1f / thumbnailRatio

        val layoutParams = itemView.findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = "H,$ratio"
        // Assigning layoutParams back requests a new layout, so the changed ratio takes effect.
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).layoutParams = layoutParams

        // The duration is scaled by 1000 before formatting, so 2.5 becomes 2500 ms. A missing
        // duration shows as 0.
        val durationInMs = ((item.template.duration ?: 0f) * 1000).toLong()
        itemView.findViewById<TextView>(ViewIds.duration_text_view).text =
            TimeFormatter.formatDuration(durationInMs)

        itemView.findViewById<TextView>(ViewIds.title).text = item.template.name

        bindProfileImage(item)
        bindNickname(item)
        bindUseCount(item)

        val shouldShowNewBadge = model.templateViewItem.template.shouldShowNewBadge()
        if (shouldShowNewBadge) {
            itemView.findViewById<ImageView>(ViewIds.iv_new_icon).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_new_icon).setGone()
        }

        lastItem = model.templateViewItem
    }

    private fun buildThumbnailUrl(item: TemplateViewItem): String {
        // Both parts must be non-empty, and they are joined with no separator. The empty result
        // tells bindProfileImage to load the placeholder drawable.
        return if (thumbnailPrefix.isNullOrEmpty().not() && item.template.userThumbnail.isNullOrEmpty().not()) {
            thumbnailPrefix + item.template.userThumbnail
        } else {
            ""
        }
    }

    private fun bindProfileImage(item: TemplateViewItem) {
        // Hidden first so a recycled row does not keep the previous author's image. It is shown
        // again only when profiles are not hidden and userSeq is neither null nor -1. This load
        // goes through Glide.with(context), not the passed RequestManager.
        itemView.findViewById<ImageView>(ViewIds.profile_thumbnail).setGone()
        if (!hideProfile && item.template.userSeq != null && item.template.userSeq != -1) {
            val thumbnailUrl = buildThumbnailUrl(item)
            itemView.findViewById<ImageView>(ViewIds.profile_thumbnail).show()
            Glide.with(itemView.context)
                .load(if (thumbnailUrl.isNotEmpty()) FileUri.getOrCreate(thumbnailUrl).uri else R.drawable.img_common_profile_empty)
                .apply(RequestOptions.circleCropTransform())
                .into(itemView.findViewById<ImageView>(ViewIds.profile_thumbnail))
        }
    }

    private fun bindNickname(item: TemplateViewItem) {
        // When the nickname is null or empty, the row shows the placeholder string instead, so it
        // never displays a blank name.
        if (hideProfile) {
            itemView.findViewById<TextView>(ViewIds.nickname).setGone()
        } else {
            itemView.findViewById<TextView>(ViewIds.nickname).text =
                if (item.template.nickname.isNullOrEmpty())
                    itemView.context.getString(R.string.template_nickname_none_title)
                else
                    item.template.nickname
            itemView.findViewById<TextView>(ViewIds.nickname).show()
        }
    }

    private fun bindUseCount(item: TemplateViewItem) {
        // A null use count shows as a formatted 0, and the view is always made visible.
        val useCount = item.template.useCount ?: 0
        itemView.findViewById<TextView>(ViewIds.use_count).text = useCount.formatCompactCount()
        itemView.findViewById<TextView>(ViewIds.use_count).show()
    }

    private fun bindLikes(item: TemplateViewItem, templateInfo: TemplateInfo?) {
        val likeCount = item.template.likeCount ?: 0
        itemView.findViewById<TextView>(ViewIds.like_count).text = likeCount.formatCompactCount()
        itemView.findViewById<TextView>(ViewIds.like_count).show()

        // A null templateInfo or a liked value that is not true both fall back to the off icon.
        // The icon is drawn to the left of the count text.
        val iconRes = if (templateInfo?.liked == true) {
            R.drawable.icon_template_like_list_on
        } else {
            R.drawable.icon_template_like_list
        }
        itemView.findViewById<TextView>(ViewIds.like_count)
            .setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    private fun bindThumbnail(item: TemplateViewItem, requestManager: RequestManager) {
        val thumbnailPath = item.thumbnailPath
        // When the id matches, including a forced rebind of the same template, the current image
        // is kept and forceUpdate is not checked. On a change, the old drawable is cleared so the
        // previous row's image does not show while the new one loads. The path-based signature
        // ties the cache entry to that exact path.
        if (lastItem?.template?.id != item.template.id) {
            itemView.findViewById<ImageView>(ViewIds.thumbnailView).setImageDrawable(null)
            requestManager
                .load(FileUri.getOrCreate(thumbnailPath).uri)
                .signature(ObjectKey(thumbnailPath))
                .into(itemView.findViewById<ImageView>(ViewIds.thumbnailView))
        }
    }
}
