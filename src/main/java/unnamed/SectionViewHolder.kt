/*
 * Base holder for timed selectable items, carrying optional saved Parcelable state and a restore
 * callback that does nothing by default.
 */
package unnamed

import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SectionViewHolder<T : TimedSelectableItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open var savedState: Parcelable? = null
    open var restoreCallback: (RecyclerView.ViewHolder, Parcelable?) -> Unit = { _, _ -> }
}
