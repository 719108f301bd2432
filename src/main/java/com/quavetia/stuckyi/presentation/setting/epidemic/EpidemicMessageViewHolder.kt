/*
 * Shows a single text row whose wording, colours, text size and line spacing depend on whether the
 * bound item reports a failure. The companion's create inflates the layout, and bind then restyles
 * that one message view from the item's state.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import com.fendezo.vitacn.R
import unnamed.MessageItemBinding

class EpidemicMessageViewHolder(
        private val binding: MessageItemBinding
) : EpidemicItemViewHolder<EpidemicAccountItem.MessageItem>(binding.root) {

    override fun bind(item: EpidemicAccountItem.MessageItem, epidemicAccountPrefs: EpidemicAccountPreferences) {
        // Every property is set in both branches because a recycled holder keeps whatever the
        // previous bind left; for example, a failure row reused for a normal item must have its
        // accent background replaced.
        if (item.hasFailure) {
            binding.message.setTextColor(WHITE_COLOR)
            binding.message.text = binding.root.resources.getString(R.string.epidemic_account_list_3_desc)
            binding.message.setBackgroundColor(ACCENT_COLOR)
            binding.message.textSize = 13f
            // Adds 2sp of extra spacing converted to pixels with the display's scale; at a scale
            // of 3.0 that is 6px. The multiplier of 1 leaves normal spacing unchanged.
            binding.message.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2f, binding.root.resources.displayMetrics), 1f)
        } else {
            binding.message.setTextColor(TRANSLUCENT_WHITE)
            binding.message.text = binding.root.resources.getString(R.string.epidemic_account_list_1_desc)
            binding.message.setBackgroundColor(DARK_COLOR)
            binding.message.textSize = 12f
            binding.message.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3f, binding.root.resources.displayMetrics), 1f)
        }
    }

    companion object {
        private val DARK_COLOR = Color.parseColor("#141414")
        private val WHITE_COLOR = Color.parseColor("#ffffff")
        /**
         * An alpha byte of 0x66 (102 of 255) gives about 40% opacity.
         */
        private val TRANSLUCENT_WHITE = Color.parseColor("#66ffffff")
        private val ACCENT_COLOR = Color.parseColor("#ff1146")

        fun create(parent: ViewGroup): EpidemicMessageViewHolder {
            // The view is inflated with attachToRoot false because RecyclerView attaches it
            // itself; the parent only supplies layout parameters.
            val binding = MessageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return EpidemicMessageViewHolder(binding)
        }
    }
}
