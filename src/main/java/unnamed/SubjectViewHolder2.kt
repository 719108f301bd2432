package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SubjectViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Declared per instance, so every holder carries its own attach and detach subjects.
     */
    val attachSubject: zs5<RecyclerView.ViewHolder> = ys5.W0()

    val detachSubject: zs5<RecyclerView.ViewHolder> = ys5.W0()

    abstract fun bind(data: BackgroundViewData, glide: com.bumptech.glide.k, addedPadding: Boolean)
}
