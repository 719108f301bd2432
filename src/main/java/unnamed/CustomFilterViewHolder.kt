/*
 * Renders one filter option row and reports taps on it. bind picks between two layouts. The Reset
 * type shows a divider and only dims or brightens its icon and label. Every other type also shows
 * a percentage computed from the item's value, or its icon instead when that value equals the
 * type's default and the item is not selected. create inflates the layout and wires item clicks
 * into selectSubject.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class CustomFilterViewHolder(
    private val binding: CustomFilterItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    val selectSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun bind(customFilterItem: CustomFilterItem) {
        // Reset rows never show a value or a selection mark, and seeking only switches their alpha
        // between 1 and 0.2.
        if (customFilterItem.type == CustomFilterType.Reset) {
            binding.lineView.show()

            if (customFilterItem.seeking) {
                binding.iv.alpha = 1F
                binding.textView.alpha = 1F
            } else {
                binding.iv.alpha = 0.2F
                binding.textView.alpha = 0.2F
            }

            binding.valueTextView.setGone()
            binding.ivSelect.setGone()
            binding.iv.show()
        } else {
            binding.lineView.setGone()

            if (customFilterItem.seeking) {
                binding.iv.setInvisible()
                binding.iv.alpha = 1F
                binding.textView.alpha = 1F
                binding.valueTextView.alpha = 1F
                binding.ivSelect.show()
            } else {
                binding.iv.alpha = 0.4F
                binding.textView.alpha = 0.4F
                binding.valueTextView.alpha = 0.4F
                binding.ivSelect.setInvisible()
            }

            // This maps the stored value onto the type's range and shows it times 100. For
            // example, min -1, max 1 and value 0.75 give 2 * 0.75 - 1 = 0.5, shown as 50. Because
            // this check runs after the seeking branch, a default, unselected value brings the
            // icon back even while seeking.
            val tempValue =
                (customFilterItem.type.maxValue - customFilterItem.type.minValue) * customFilterItem.value + customFilterItem.type.minValue
            if (tempValue == customFilterItem.type.defaultValue && !customFilterItem.selected) {
                binding.iv.show()
                binding.valueTextView.setGone()
            } else {
                binding.iv.setInvisible()
                binding.valueTextView.text = (tempValue * 100).toInt().toString()
                binding.valueTextView.show()
            }
        }

        // Icon and label are set for every type, after the visibility and alpha choices above.
        binding.iv.setImageResource(customFilterItem.type.iconResId)
        binding.textView.setText(customFilterItem.type.nameResId)
    }

    companion object {
        fun create(parent: ViewGroup): CustomFilterViewHolder {
            return CustomFilterViewHolder(
                CustomFilterItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            ).let {
                // Each click on the item emits this holder
                it.itemView.clicks().map { _ -> it }.subscribe(it.selectSubject)
                return@let it
            }
        }
    }
}
