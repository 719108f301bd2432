package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_editor_menu.view.*

/**
 * The sub menu's item list. Clicks are emitted as the holder; the fragment maps its adapter
 * position back to the item.
 */
class SubMenuAdapter(
    private val requestManager: RequestManager
) : RecyclerView.Adapter<SubMenuAdapter.ItemViewHolder>() {

    val click: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    private var currentItems: List<EditorMenuItem>? = null
    private var showText = false
    private var currentLayoutType = SubMenuItemLayout.Type.TypeA

    val layoutType: SubMenuItemLayout.Type
        get() = currentLayoutType

    val items: List<EditorMenuItem>?
        get() = currentItems

    fun setItems(items: List<EditorMenuItem>) {
        currentItems = items
        notifyDataSetChanged()
    }

    /**
     * True picks the long item layout, which leaves room for names over 10 characters.
     */
    fun setShowText(showText: Boolean) {
        if (this.showText == showText) return
        this.showText = showText
        notifyDataSetChanged()
    }

    /**
     * The fragment picks the list spacing from this type; the items themselves look the same.
     */
    fun setLayoutType(type: SubMenuItemLayout.Type) {
        currentLayoutType = type
    }

    /**
     * Same test as the fragment's fallback when no adapter exists: the long-name state.
     */
    fun hasSelectedItem(): Boolean = showText

    override fun getItemCount(): Int = currentItems?.size ?: 0

    override fun getItemViewType(position: Int): Int = if (showText) VIEW_TYPE_LONG else VIEW_TYPE_SHORT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder.create(parent, viewType == VIEW_TYPE_LONG).apply {
            clickSubject.subscribe(click)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        currentItems?.also { items ->
            holder.bind(items[position], requestManager)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        fun bind(item: EditorMenuItem, requestManager: RequestManager) = with(itemView) {
            requestManager.load(item.imageResId).into(iv)
            name_tv.text = item.name
            // Disabled items stay visible, dimmed like the ratio items.
            alpha = if (item.enabled) 1f else 0.4f
            // Clicks on the item are forwarded to clickSubject as this holder
            this.clicks().map { this@ItemViewHolder }.subscribe(clickSubject)
        }

        companion object FACTORY {
            fun create(parent: ViewGroup, isLong: Boolean): ItemViewHolder {
                val inflater: LayoutInflater = LayoutInflater.from(parent.context)
                return ItemViewHolder(
                    inflater.inflate(if (isLong) R.layout.vh_editor_menu_long else R.layout.vh_editor_menu, parent, false)
                )
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_SHORT = 0
        private const val VIEW_TYPE_LONG = 1
    }
}
