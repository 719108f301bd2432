/*
 * Feeds a staggered grid in which one full-width header shows a tag's title, description and
 * counts, and every other row is a template card. View types come from each item's type ordinal.
 * onCreateViewHolder picks the header holder only for TemplateTagInfo and the card holder
 * otherwise. The header collapses long descriptions to four lines and adds a read-more label that
 * expands them.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.extension.formatCompactCount
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.list.PackTemplateViewHolder
import com.fendezo.vitacn.R
import unnamed.BaseViewHolder2
import unnamed.ItemTemplateInfoBinding
import unnamed.BaseListAdapter
import unnamed.ListItemModel
import unnamed.ContentKind

class TemplateTagAdapter(
    private val requestManager: RequestManager,
    private val cdnPrefix: String,
    private val lifecycleOwner: LifecycleOwner,
    private val clickItem: (Int) -> Unit,
    private val clickProfile: (Int) -> Unit,
) : BaseListAdapter<ListItemModel, BaseViewHolder2<ListItemModel>>() {

    init {
        // Stable ids rely on getItemId, so each item's id must be unique in the list; a missing
        // item reports -1.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseViewHolder2<ListItemModel>, position: Int) {
        // A null list skips binding; holders are bound with reset false.
        val item = currentList?.get(position) ?: return
        holder.bind(item, requestManager, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2<ListItemModel> {
        return if (viewType == ContentKind.TemplateTagInfo.ordinal) {
            // These casts are unchecked and hold only because view types and items are paired
            // through the same type ordinal.
            TemplateInfoViewHolder.inflate2(parent) as BaseViewHolder2<ListItemModel>
        } else {
            PackTemplateViewHolder.factory.create(
                parent,
                cdnPrefix,
                false,
                lifecycleOwner,
                clickItem,
                clickProfile
            ) as BaseViewHolder2<ListItemModel>
        }
    }

    override fun getItemId(position: Int): Long {
        return currentList?.get(position)?.id ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return currentList?.get(position)?.type?.ordinal ?: super.getItemViewType(position)
    }

    class TemplateInfoViewHolder(
        private val binding: ItemTemplateInfoBinding
    ) : BaseViewHolder2<ListItemModel.TemplateTagItem>(binding.root) {

        init {
            val layoutParams = binding.root.layoutParams
            // Assumes a StaggeredGridLayoutManager, since layout params come from the parent at
            // inflation; full span lets the header cross every column.
            val staggeredGridLayoutManagerParams = layoutParams as StaggeredGridLayoutManager.LayoutParams
            staggeredGridLayoutManagerParams.isFullSpan = true
            // Expanding sets maxLines to MAX_VALUE, which also sends later post checks in bind to
            // the branch that hides the label.
            binding.readMore.setOnClickListener {
                binding.info.maxLines = Integer.MAX_VALUE
                binding.readMore.setGone()
            }
        }

        private fun ellipsizeDescription() {
            // Index DESC_MAX_LINE - 1 is the fourth line, and its visible end is the character
            // offset after it. For example, 300 characters with the fourth line ending at 250 are
            // clamped and show the label, while 240 characters show in full.
            val endOfLastLine = binding.info.layout.getLineVisibleEnd(DESC_MAX_LINE - 1)

            if (binding.info.text.length <= endOfLastLine) {
                // don't ellipsize text if no need to do it
                binding.info.maxLines = Integer.MAX_VALUE
                binding.readMore.setGone()
            } else {
                binding.info.maxLines = DESC_MAX_LINE
                binding.readMore.show()
                val readMoreText =
                    "..." + binding.root.resources.getString(R.string.more_btn)
                binding.readMore.text = readMoreText
            }
        }

        override fun bind(data: ListItemModel.TemplateTagItem, requestManager: RequestManager, reset: Boolean) {
            if (data.tag.title.isNullOrEmpty()) {
                binding.title.setGone()
            } else {
                binding.title.show()
                binding.title.text = data.tag.title
            }

            if (data.tag.desc.isNullOrEmpty()) {
                binding.info.setGone()
            } else {
                binding.info.show()
                binding.info.text = data.tag.desc
            }

            // Posted so the TextView has laid out the new text before lineCount and layout are
            // read.
            binding.info.post {
                // True only while collapsed and the text fills at least four lines, which also
                // ensures that the line ellipsizeDescription reads exists.
                val isMaxLines = (binding.info.maxLines == DESC_MAX_LINE) &&
                        (binding.info.lineCount >= binding.info.maxLines)

                if (isMaxLines) {
                    ellipsizeDescription()
                } else {
                    binding.readMore.setGone()
                }
            }

            // Missing counts show as zero.
            val totalTemplate = data.tag.totalTemplateCount
                ?: 0
            val totalUsage = data.tag.totalUseCount
                ?: 0
            val totalTemplateCountsString = totalTemplate.formatCompactCount()
            val totalUsageCountsString = totalUsage.formatCompactCount()

            // Renders the template count and label, a middle dot, then the usage count and label.
            binding.counts.text =
                "$totalTemplateCountsString ${binding.root.context.getString(R.string.template_templates_title)} · $totalUsageCountsString ${
                    itemView.context.getString(
                        R.string.template_usage_title
                    )
                }"
        }

        companion object TemplateInfoViewHolderFactory {

            fun inflate2(parent: ViewGroup): TemplateInfoViewHolder {
                val v = ItemTemplateInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return TemplateInfoViewHolder(v)
            }
        }
    }

    companion object {

        /**
         * Collapsed description height in lines; it also sets which line ellipsizeDescription
         * measures.
         */
        private const val DESC_MAX_LINE = 4
    }
}
