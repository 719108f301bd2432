package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The animation items of one expression group (the animation menu's lower row); every holder's
 * clicks go out through click.
 */
class ExpressionAdapter(
    private val requestManager: RequestManager
) : BaseListAdapter<ExpressionItem.AnimationExpressionItem, ExpressionViewHolder>() {

    val click: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpressionViewHolder {
        return ExpressionViewHolder.from(parent).apply {
            clickSubject.subscribe(click)
        }
    }

    override fun onBindViewHolder(holder: ExpressionViewHolder, position: Int) {
        items?.let {
            holder.bind(it[position], requestManager)
        }
    }

    fun currentList(): List<ExpressionItem.AnimationExpressionItem>? = items
}
