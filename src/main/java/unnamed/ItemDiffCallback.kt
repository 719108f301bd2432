package unnamed

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * Diff callback for list adapters whose items are value objects: two items are the same item, and
 * have the same contents, when they are equal.
 */
object ItemDiffCallback {
    fun <T : Any> create(): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
    }
}
