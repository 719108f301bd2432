/*
 * Adapter that shows text option items in a RecyclerView, choosing one view holder class per item
 * subtype. getItemViewType turns each item into an ItemType ordinal, and onCreateViewHolder builds
 * the matching holder for that ordinal. Each new holder's click stream is piped into
 * primaryEvents, and only the COLOR branch also feeds secondaryEvents. Binding picks the bind call
 * by holder class rather than by view type.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem

class TextItemAdapter(private val requestManager: RequestManager) : BaseListAdapter<TextOptionItem, RecyclerView.ViewHolder>() {
    enum class ItemType {
        COLOR, ALIGN, COLOR_PICKER_ADD, DIVIDER, STYLE, IMAGE
    }

    /**
     * PublishSubject only passes on clicks emitted after an observer subscribes, so earlier clicks
     * are not replayed.
     */
    val primaryEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val secondaryEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Set in init so it happens before any RecyclerView observes the adapter, because changing
        // it later throws.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // If items is null, the result is NO_ID.
        return items?.get(position)?.id ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        // Types are ordinals: COLOR 0, ALIGN 1, COLOR_PICKER_ADD 2, DIVIDER 3, STYLE 4, IMAGE 5.
        // For example, a DefaultOptionItem gets 0 and shares the color holder.
        return when (items?.get(position)) {
            is TextOptionItem.ColorOptionItem -> ItemType.COLOR.ordinal
            is TextOptionItem.DefaultOptionItem -> ItemType.COLOR.ordinal
            is TextOptionItem.AlignOptionItem -> ItemType.ALIGN.ordinal
            is TextOptionItem.ResourceOptionItem -> ItemType.COLOR_PICKER_ADD.ordinal
            is TextOptionItem.EmptyOptionItem -> ItemType.DIVIDER.ordinal
            is TextOptionItem.TextTypeOptionItem -> ItemType.STYLE.ordinal
            is TextOptionItem.BackgroundOptionItem -> ItemType.IMAGE.ordinal
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items?.let {
            // The first matching holder class wins, and a divider holder matches no branch, so it
            // is never bound.
            when (holder) {
                is ColorViewHolder -> holder.bind(it[position])
                is TextAlignViewHolder -> holder.bind(it[position])
                is TextItemViewHolder -> holder.bindItem(it[position])
                is ItemViewHolder -> holder.bind(it[position])
                is TextImageViewHolder -> holder.bind(it[position], requestManager)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both sides use ordinals, so reordering the enum keeps types and holders paired.
        return when (viewType) {
            ItemType.COLOR.ordinal -> {
                ColorViewHolder.FACTORY.create(parent).apply {
                    primaryClicks.subscribe(primaryEvents)
                    secondaryClicks.subscribe(secondaryEvents)
                }
            }
            ItemType.ALIGN.ordinal -> {
                TextAlignViewHolder.create(parent).apply {
                    clickSubject.subscribe(primaryEvents)
                }
            }
            ItemType.COLOR_PICKER_ADD.ordinal -> {
                TextItemViewHolder.create(parent).apply {
                    clickSubject.subscribe(primaryEvents)
                }
            }
            ItemType.DIVIDER.ordinal -> {
                BindingViewHolder.create(parent)
            }
            ItemType.STYLE.ordinal -> {
                ItemViewHolder.create(parent).apply {
                    clicks.subscribe(primaryEvents)
                }
            }
            ItemType.IMAGE.ordinal -> {
                TextImageViewHolder.FACTORY.create(parent).apply {
                    clicks.subscribe(primaryEvents)
                }
            }
            else -> ColorViewHolder.FACTORY.create(parent).apply {
                primaryClicks.subscribe(primaryEvents)
            }
        }
    }
}
