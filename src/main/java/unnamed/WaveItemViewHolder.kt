package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class WaveItemViewHolder(private val binding: ItemTextPresetNoneBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Each holder owns its relay, and subscribers receive this holder on every click.
     */
    val clickRelay: zs5<RecyclerView.ViewHolder> = ys5.W0()

    init {
        // 항목을 누르면 이 ViewHolder 를 clickRelay 로 전달한다
        fo.a(binding.root)
            .g0 { this }
            .c(clickRelay)
    }

    companion object {
        fun create(parent: ViewGroup): WaveItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return WaveItemViewHolder(ItemTextPresetNoneBinding.inflate(layoutInflater, parent, false))
        }
    }
}
