/*
 * Binds one entry of a pack menu list and chooses its layout by effect category. Sticker packs
 * with a primaryTitle get a thumbnail, other packs show a drawable resource or their title text,
 * and placeholder, history and gallery items follow a similar path with their own dimming and
 * padding. Selection shows the underline and sets alpha, and deselection makes the underline
 * invisible so the row keeps its height. Thumbnails load with Glide from a local file when it
 * exists, otherwise as a bitmap download. boundPack records the item bound last, so a late
 * download can tell whether the holder has since been rebound.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File

class PackMenuViewHolder(
    itemView: View,
    position: Int,
    backgroundColor: Int,
    private val requestManager: RequestManager,
    private val categoryType: EffectCategory
) : SelectableViewHolder(itemView, position, backgroundColor) {

    /**
     * Thirty dp converted to pixels, used as both the width and the height of every thumbnail
     * download target.
     */
    private val thumbnailSize = DisplayUtil.dipToPx(30f).toInt()

    /** Pack currently bound to this holder, or null when the item is not a pack. */
    private var boundPack: StickerPack? = null

    /**
     * The underline background color is set once per holder, not on each bind.
     */
    init {
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setClippedBackgroundColor(backgroundColor)
    }

    /**
     * Selected packs use the primary title and description, and unselected packs use the secondary
     * ones. The description is checked as a local file path, and the title is what gets downloaded
     * when that file is missing.
     */
    private fun bindThumbnail(pack: StickerPack, manager: RequestManager) {
        if (pack.isSelected) {
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).show()
            // If the primary file is missing, the placeholder is set only when the secondary file
            // is also missing; otherwise the image view keeps its current image until the download
            // arrives.
            if (File(pack.primaryDescription).exists()) {
                manager.load(pack.primaryDescription?.let { FileUri.getOrCreate(it).uri })
                    .into(itemView.findViewById<ImageView>(ViewIds.imgView))
            } else {
                if (!File(pack.secondaryDescription).exists()) {
                    itemView.findViewById<ImageView>(ViewIds.imgView).setImageResource(R.drawable.text_placeholder)
                }
                // The primary description is asserted non-null here, so a pack without one throws
                // before any download starts.
                manager
                    .asBitmap()
                    .load(pack.primaryTitle?.let { FileUri.getOrCreate(it).uri })
                    .into(
                        BitmapDownloadTarget(
                            thumbnailSize,
                            thumbnailSize,
                            pack.primaryDescription!!
                        ) { bitmap, _ ->
                            if (pack.isSelected && boundPack == pack) {
                                // The bitmap is applied only if this holder still shows the same
                                // pack and it is still selected; after rebinding or a selection
                                // change, the late bitmap is dropped.
                                itemView.findViewById<ImageView>(ViewIds.imgView).setImageBitmap(bitmap)
                            }
                        }
                    )
            }
        } else {
            // Unselected thumbnail packs stay at full alpha, unlike the drawable and text branches
            // in bindItem, which dim to 0.5.
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
            if (File(pack.secondaryDescription).exists()) {
                manager.load(pack.secondaryDescription?.let { FileUri.getOrCreate(it).uri })
                    .into(itemView.findViewById<ImageView>(ViewIds.imgView))
            } else {
                if (!File(pack.primaryDescription).exists()) {
                    itemView.findViewById<ImageView>(ViewIds.imgView).setImageResource(R.drawable.text_placeholder)
                }
                manager
                    .asBitmap()
                    .load(pack.secondaryTitle?.let { FileUri.getOrCreate(it).uri })
                    .into(
                        BitmapDownloadTarget(
                            thumbnailSize,
                            thumbnailSize,
                            pack.secondaryDescription!!
                        ) { bitmap, _ ->
                            if (!pack.isSelected && boundPack == pack) {
                                // Mirrors the selected case: the result is ignored once the pack
                                // is selected or the holder is bound to another item.
                                itemView.findViewById<ImageView>(ViewIds.imgView).setImageBitmap(bitmap)
                            }
                        }
                    )
            }
        }
    }

    /**
     * Sticker rows get a 38 dp minimum width and every other category gets 0; nothing changes when
     * the root view is not a ConstraintLayout.
     */
    private fun updateMinWidth() {
        (itemView.rootView as? ConstraintLayout)?.setMinWidth(
            when (categoryType) {
                EffectCategory.STICKER -> 38f.dpToPx(itemView.context).toInt()
                else -> 0
            }
        )
    }

    /**
     * Every view property is set in both branches because holders are reused, so a value left over
     * from an earlier item would otherwise persist.
     */
    override fun bindItem(item: SelectableItem) {
        updateMinWidth()
        // This is set before any load starts so download callbacks compare against the current
        // item; non-pack items set it to null, which makes pending pack downloads drop their
        // bitmaps.
        boundPack = item as? StickerPack
        when (item) {
            is StickerPack -> {
                // Padding is reset because the placeholder branch may have padded this same image
                // view in an earlier bind.
                if (item.primaryTitle != null) {
                    itemView.findViewById<ImageView>(ViewIds.imgView).setPadding(0, 0, 0, 0)
                    bindThumbnail(item, requestManager)
                    itemView.findViewById<ImageView>(ViewIds.imgView).show()
                    itemView.findViewById<TextView>(ViewIds.textView).setGone()
                } else {
                    if (item.title == null) {
                        if (item.isSelected) {
                            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).show()
                        } else {
                            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.5f
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
                        }
                        itemView.findViewById<ImageView>(ViewIds.imgView).setPadding(0, 0, 0, 0)
                        // item.index is passed as a drawable resource id, so an index that is not
                        // a valid id makes getDrawable throw.
                        itemView.findViewById<ImageView>(ViewIds.imgView).setImageDrawable(
                            itemView.resources.getDrawable(item.index, itemView.context.theme)
                        )
                        itemView.findViewById<ImageView>(ViewIds.imgView).show()
                        itemView.findViewById<TextView>(ViewIds.textView).setGone()
                    } else {
                        // A pack with a title but no primaryTitle shows only its text and hides
                        // the image view.
                        if (item.isSelected) {
                            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).show()
                        } else {
                            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.5f
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
                        }
                        itemView.findViewById<TextView>(ViewIds.textView).text = item.title
                        itemView.findViewById<ImageView>(ViewIds.imgView).setGone()
                        itemView.findViewById<TextView>(ViewIds.textView).show()
                    }
                }
                // The new_layout badge appears only for template groups and is hidden otherwise so
                // that a reused holder does not keep it.
                if (item.isTemplateGroup) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.new_layout).show()
                } else {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.new_layout).setGone()
                }
            }

            is PlaceholderItem, is HistoryStickerPack, is GalleryStickerPack -> {
                // For placeholders, columnCount becomes the image padding in pixels on all four
                // sides, so a value of 4 gives 4 px each; the other two types get 0.
                val columnCount = if (item is PlaceholderItem) item.columnCount else 0
                if (item.isSelected) {
                    itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).show()
                } else {
                    // Unselected gallery packs stay at full alpha, while placeholder and history
                    // items dim to 0.4.
                    if (item is GalleryStickerPack) {
                        itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                    } else {
                        itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.4f
                    }
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
                }
                if (item.title == null) {
                    itemView.findViewById<ImageView>(ViewIds.imgView).setImageDrawable(
                        itemView.resources.getDrawable(item.index, itemView.context.theme)
                    )
                    itemView.findViewById<ImageView>(ViewIds.imgView).setPadding(
                        columnCount,
                        columnCount,
                        columnCount,
                        columnCount
                    )
                    itemView.findViewById<ImageView>(ViewIds.imgView).show()
                    itemView.findViewById<TextView>(ViewIds.textView).setGone()
                } else {
                    itemView.findViewById<TextView>(ViewIds.textView).text = item.title
                    itemView.findViewById<ImageView>(ViewIds.imgView).setGone()
                    itemView.findViewById<TextView>(ViewIds.textView).show()
                }
                // This badge is never shown for these three item types.
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.new_layout).setGone()
            }
        }
        // It runs for every item, including types that match neither branch and so leave the views
        // unchanged.
        setCallback(item)
    }

    companion object {
        /**
         * The parent is used only for context and layout params; inflating with false leaves
         * attaching the view to the caller.
         */
        fun create(
            parent: ViewGroup,
            position: Int,
            backgroundColor: Int,
            requestManager: RequestManager,
            categoryType: EffectCategory
        ): PackMenuViewHolder {
            return PackMenuViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    when (categoryType) {
                        EffectCategory.STICKER -> R.layout.vh_pack_menu_sticker
                        // Effect and cover effect share one layout; every category other than
                        // these and stickers uses the default layout.
                        EffectCategory.EFFECT, EffectCategory.COVER_EFFECT -> R.layout.vh_pack_menu_effect
                        else -> R.layout.vh_pack_menu
                    },
                    parent,
                    false
                ),
                position,
                backgroundColor,
                requestManager,
                categoryType
            )
        }
    }

}
