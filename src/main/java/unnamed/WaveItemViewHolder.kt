/*
 * Binds a list item view and turns each click on its root into an emission of this ViewHolder
 * through clickRelay, for an adapter to subscribe to.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class WaveItemViewHolder(private val binding: ItemTextPresetNoneBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * A PublishSubject, so only subscribers present when the click happens receive it.
     */
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // 항목을 누르면 이 ViewHolder 를 clickRelay 로 전달한다
        binding.root.clicks()
            .map { this }
            .subscribe(clickRelay)
    }

    companion object {
        fun create(parent: ViewGroup): WaveItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToParent is false because RecyclerView attaches item views itself.
            return WaveItemViewHolder(ItemTextPresetNoneBinding.inflate(layoutInflater, parent, false))
        }
    }
}
