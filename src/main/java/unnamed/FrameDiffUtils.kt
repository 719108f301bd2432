package unnamed

import androidx.recyclerview.widget.DiffUtil

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TemplateListItem>() {
  // Compares items by equality.
  override fun areContentsTheSame(oldItem: TemplateListItem, newItem: TemplateListItem): Boolean {
    return oldItem == newItem
  }

  // Two template models count as the same item when their tags (ids) match. Other item kinds never
  // do.
  override fun areItemsTheSame(oldItem: TemplateListItem, newItem: TemplateListItem): Boolean {
    return oldItem is TemplateListItem.TemplateListModel && newItem is TemplateListItem.TemplateListModel &&
        oldItem.tagModel.id == newItem.tagModel.id
  }
}

fun getDiffCallback(): DiffUtil.ItemCallback<TemplateListItem> {
  return DIFF_CALLBACK
}
