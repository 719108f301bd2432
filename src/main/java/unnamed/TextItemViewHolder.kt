/*
 * Holds one text option row, shows its resource icon, and reports clicks on the whole row as this
 * holder through clickSubject.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem

class TextItemViewHolder(
    private val binding: TextItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

    val clickSubject: Subject<RecyclerView.ViewHolder> =
        PublishSubject.create()

    /**
     * A PublishSubject does not replay, so only clicks made after a listener subscribes reach it.
     */
    init {
        binding.root
            .clicks()
            .map { this }
            .subscribe(clickSubject)
    }

    fun bindItem(item: TextOptionItem) {
        // Other item kinds leave whatever icon a recycled view already shows.
        if (item is TextOptionItem.ResourceOptionItem) {
            binding.icon.setImageResource(item.resId)
        }
    }

    companion object {
        fun create(parent: ViewGroup): TextItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView adds the view itself.
            return TextItemViewHolder(
                TextItemBinding.inflate(inflater, parent, false)
            )
        }
    }
}
