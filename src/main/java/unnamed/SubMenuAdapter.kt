package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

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
     * True shows each item's long icon and name pair, which leaves room for names over 10
     * characters.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder.create(parent).apply {
            clickSubject.subscribe(click)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        currentItems?.also { items ->
            holder.bind(items[position], requestManager, showText)
        }
    }

    class ItemViewHolder(private val binding: SubmenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        /**
         * The long pair (iv_long, name_tv_long) shows when the list has long names; the short
         * pair otherwise. The pair not in use is gone.
         */
        fun bind(item: EditorMenuItem, requestManager: RequestManager, isLong: Boolean) = with(binding) {
            val iconView = if (isLong) longIcon else icon
            val nameView = if (isLong) longNameText else nameText
            requestManager.load(item.imageResId).into(iconView)
            nameView.text = item.name
            iconView.visibility = View.VISIBLE
            nameView.visibility = View.VISIBLE
            (if (isLong) icon else longIcon).visibility = View.GONE
            (if (isLong) nameText else longNameText).visibility = View.GONE
            // Disabled items stay visible, dimmed like the ratio items.
            root.alpha = if (item.isEnabled) 1f else 0.4f
            // Clicks on the item are forwarded to clickSubject as this holder
            root.clicks().map { this@ItemViewHolder }.subscribe(clickSubject)
        }

        companion object FACTORY {
            fun create(parent: ViewGroup): ItemViewHolder {
                val inflater: LayoutInflater = LayoutInflater.from(parent.context)
                return ItemViewHolder(SubmenuItemBinding.inflate(inflater, parent, false))
            }
        }
    }
}
