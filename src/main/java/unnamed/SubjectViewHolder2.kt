/*
 * Base view holder giving each instance its own attach and detach PublishSubjects, which pass on
 * only holders emitted after a subscriber joins; subclasses supply bind.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class SubjectViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val attachSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    val detachSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    abstract fun bind(data: BackgroundViewData, glide: com.bumptech.glide.RequestManager, addedPadding: Boolean)
}
