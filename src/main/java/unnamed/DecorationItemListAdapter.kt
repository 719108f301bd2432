/*
 * Shows editor decoration elements in a RecyclerView and merges the events of every row into five
 * shared subjects. onCreateViewHolder picks a holder kind from the view type that getItemViewType
 * reads off the element, and wires that holder's event streams into the subjects. onBindViewHolder
 * then fills the reused holder with the element at its position. Consumers subscribe to the
 * subjects rather than to rows, so one subscription hears from all rows.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.presentation.editor.motion.StickerViewHolder

class DecorationItemListAdapter(
    private val requestManager: RequestManager
) : BaseListAdapter<ElementContract, ViewHolder>() {
    /**
     * Only effect rows read this flag, when they are bound.
     */
    private var highlighted = false

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
        // Rebinding every row is what carries the new flag to effect holders already on screen.
        notifyDataSetChanged()
    }

    /**
     * Receives the main clicks of every row kind, including the fallback sticker holder.
     */
    val primarySubject: Subject<ViewHolder> = PublishSubject.create()
    /**
     * Fed only by the adjustClicks of effect rows.
     */
    val secondarySubject: Subject<ViewHolder> = PublishSubject.create()
    /**
     * Fed by sticker long clicks, text touches and effect layout changes.
     */
    val tertiarySubject: Subject<ViewHolder> = PublishSubject.create()
    /**
     * Fed only by the detectionClicks of effect rows.
     */
    val quaternarySubject: Subject<ViewHolder> = PublishSubject.create()
    /**
     * Fed only by the deleteClicks of sticker rows.
     */
    val quinarySubject: Subject<ViewHolder> = PublishSubject.create()

    /** Whether the items take clicks; while false (the list is dimmed) a click goes to disabledClicks. */
    var itemsEnabled: Boolean = true

    /** Main clicks of the items while they are enabled. */
    val itemClicks: Observable<ViewHolder> get() = primarySubject.filter { itemsEnabled }

    /** Main clicks of the items while they are disabled. */
    val disabledClicks: Observable<ViewHolder> get() = primarySubject.filter { !itemsEnabled }

    init {
        // Stable ids let RecyclerView match rows across data-set changes, which is why getItemId
        // returns the element id.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // With no list yet, no id is reported.
        return currentList?.get(position)?.id ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        // The element's type value is the key that onCreateViewHolder switches on.
        return currentList?.get(position)?.type?.value ?: super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        currentList?.let {
            // A holder kind not listed here is left unbound.
            when (holder) {
                is ViewHolderStickerItem -> {
                    holder.bind(it[position], requestManager)
                }
                is TextViewHolder -> {
                    holder.bind(it[position], requestManager)
                }
                is ViewHolderEffectItem -> {
                    // Effect rows alone also receive the highlighted flag.
                    holder.bind(it[position], requestManager, highlighted)
                }
                is TransitionViewHolder -> {
                    holder.bind(it[position], requestManager)
                }
                is StickerViewHolder -> {
                    holder.bind(it[position], requestManager)
                }
                else -> {
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Wiring happens here because each holder is created once and then only rebound, so
        // subscribing at bind time would repeat it.
        return when (viewType) {
            ElementContract.ItemType.STICKER.value -> {
                val holder = ViewHolderStickerItem.create(parent)
                holder.itemClicks.subscribe(primarySubject)
                holder.deleteClicks.subscribe(quinarySubject)
                holder.longClicks.subscribe(tertiarySubject)
                holder
            }
            ElementContract.ItemType.TEXT.value -> {
                val holder = TextViewHolder.create(parent)
                holder.clickSubject.subscribe(primarySubject)
                holder.touchSubject.subscribe(tertiarySubject)
                holder
            }
            ElementContract.ItemType.TEXT_LARGE.value -> {
                val holder = TextViewHolder.createLarge(parent)
                holder.clickSubject.subscribe(primarySubject)
                holder.touchSubject.subscribe(tertiarySubject)
                holder
            }
            ElementContract.ItemType.EFFECT.value -> {
                val holder = ViewHolderEffectItem.create(parent)
                holder.itemClicks.subscribe(primarySubject)
                holder.detectionClicks.subscribe(quaternarySubject)
                holder.layoutChanges.subscribe(tertiarySubject)
                holder.adjustClicks.subscribe(secondarySubject)
                holder
            }
            ElementContract.ItemType.TRANSITION.value -> {
                val holder = TransitionViewHolder.create(parent)
                holder.itemSubject.subscribe(primarySubject)
                holder
            }
            // TRACK_MOTION rows come from StickerViewHolder and report only through attachSignal2.
            ElementContract.ItemType.TRACK_MOTION.value -> {
                val holder = StickerViewHolder.create10(parent)
                holder.attachSignal2.subscribe(primarySubject)
                holder
            }
            else -> {
                val holder = ViewHolderStickerItem.create(parent)
                holder.itemClicks.subscribe(primarySubject)
                holder
            }
        }
    }
}
