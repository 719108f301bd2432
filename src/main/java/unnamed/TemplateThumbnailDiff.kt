package unnamed

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares template thumbnails of a list row: the same template id is the same item, and equal
 * models show the same content.
 */
object TemplateThumbnailDiff {
    fun create(): DiffUtil.ItemCallback<TemplateThumbnailModel> =
        object : DiffUtil.ItemCallback<TemplateThumbnailModel>() {
            override fun areItemsTheSame(oldItem: TemplateThumbnailModel, newItem: TemplateThumbnailModel): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: TemplateThumbnailModel, newItem: TemplateThumbnailModel): Boolean =
                oldItem == newItem
        }
}
