/*
 * Each bound row looks up its pack by position and styles it only from that pack's isSelected
 * flag, so showing a new selection means assigning items again. The click subject carries view
 * holders rather than packs, so a subscriber must work out the pack from the holder.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.fendezo.vitacn.R
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The pack menu above a decoration pager: one tab per pack, titled with the pack name. The
 * selected pack is drawn in the category colour and underlined; a tap emits its holder on click.
 */
class StickerMenuAdapter(
    private val categoryId: Int,
    private val selectedColor: Int,
    private val requestManager: RequestManager,
    private val categoryType: EffectCategory
) : RecyclerView.Adapter<StickerMenuAdapter.MenuViewHolder>() {

    val click: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    var items: List<ItemsProvider<ElementContract>>? = null
        set(value) {
            field = value
            // Any assignment rebinds every row, even one of the same list. A null value makes the
            // menu empty.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val holder = MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_sticker_menu, parent, false))
        // Wiring the clicks once at creation, rather than in bind, keeps a recycled holder to a
        // single click stream into the subject.
        holder.itemView.clicks().map { holder }.subscribe(click)
        return holder
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // When items is null or the position is out of range, the row keeps whatever it showed
        // before.
        val pack = items?.getOrNull(position) ?: return
        holder.bind(pack, selectedColor)
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pack: ItemsProvider<ElementContract>, selectedColor: Int) {
            val title = itemView.findViewById<TextView>(R.id.tv_menu_title)
            val underline = itemView.findViewById<View>(R.id.v_menu_underline)
            title.text = pack.title ?: ""
            if (pack.isSelected) {
                title.setTextColor(selectedColor)
                underline.setBackgroundColor(selectedColor)
                underline.visibility = View.VISIBLE
            } else {
                title.setTextColor(Color.parseColor("#999999"))
                // INVISIBLE rather than GONE keeps the underline's space, so a row's height does
                // not change with its selection.
                underline.visibility = View.INVISIBLE
            }
        }
    }
}
