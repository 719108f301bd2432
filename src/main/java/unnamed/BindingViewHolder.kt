/*
 * Wraps an inflated ItemBinding's root view as a RecyclerView holder; create inflates the binding
 * from the parent's context with attachToParent false, since RecyclerView attaches item views
 * itself.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder(binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {
    init {
        // the created instance is not kept
        PublishSubject.create<Unit>()
    }

    companion object {
        fun create(parent: ViewGroup): BindingViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return BindingViewHolder(ItemBinding.inflate(inflater, parent, false))
        }
    }
}
