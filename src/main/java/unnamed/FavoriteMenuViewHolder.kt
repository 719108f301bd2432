/*
 * RecyclerView row for one favorite menu entry. create inflates the binding without attaching it
 * to the parent, and bind styles the row by its selection state. Each click on the row is
 * republished as this holder on a subject that callers read through getClicks.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class FavoriteMenuViewHolder(private val binding: FavoriteProjectMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
    private val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        itemView.clicks()
            .map { this }
            .subscribe(clicks)
    }

    fun bind(item: FavoritePanelViewModel.FavoriteMenuItem) {
        if (item.isSelected()) {
            // Selected rows are fully opaque with the underline shown; other rows drop to half
            // opacity and hide the underline.
            binding.baseLayout.alpha = 1.0f
            binding.underLineLayout.show()
        } else {
            binding.baseLayout.alpha = 0.5f
            binding.underLineLayout.setInvisible()
        }
        binding.titleText.text = item.type.resName()
        binding.titleText.show()
    }

    fun getClicks(): Subject<RecyclerView.ViewHolder> = clicks

    companion object Factory {
        fun create(parent: ViewGroup): FavoriteMenuViewHolder {
            val binding = FavoriteProjectMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return FavoriteMenuViewHolder(binding)
        }
    }
}
