/*
 * Feeds a list of EffectAdjustItem rows into a RecyclerView, picking one of four holder kinds from
 * each item's type value and binding it with the shared Glide request manager and a fixed item
 * width. Every holder it creates forwards its click, value and touch or selection streams into the
 * four adapter-level subjects. A caller subscribes once here and receives events from all rows,
 * each tagged with the holder or the (key, value, flag) triple that produced it.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager

import unnamed.BaseListAdapter

class EffectAdjustAdapter constructor(
    private val requestManager: RequestManager,
    private val itemWidth: Int
) : BaseListAdapter<EffectAdjustItem, RecyclerView.ViewHolder>() {
    /**
     * Each subject merges the matching stream from every holder created so far; a PublishSubject
     * delivers only events emitted after a consumer subscribes.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val valueChangeSubject: Subject<Triple<String, Float, Boolean>> = PublishSubject.create()
    val sliderSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val buttonSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Stable ids let RecyclerView match rows across list updates by getItemId rather than by
        // position.
        setHasStableIds(true)
    }

    /**
     * The id is the hash of the item's key, so two items with equal keys get the same id; with no
     * list loaded it returns -1.
     */
    override fun getItemId(position: Int): Long {
        return getItems()?.get(position)?.key?.hashCode()?.toLong() ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        // When the list or the item's type is null this defers to the base class, and any value
        // matching no known type ends in the slider holder.
        return getItems()?.get(position)?.type?.value ?: super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The four holder classes have different bind calls; only the two button holders take the
        // request manager.
        getItems()?.let { items ->
            when (holder) {
                is AdjustViewHolder ->
                    holder.bind(items[position], itemWidth)
                is ScaledAdjustViewHolder ->
                    holder.bind(items[position], itemWidth)
                is TwoButtonViewHolder ->
                    holder.bindItem(requestManager, items[position], itemWidth)
                is FourButtonViewHolder ->
                    holder.bind(requestManager, items[position], itemWidth)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each branch subscribes the new holder's streams to the adapter subjects once, at
        // creation, so a recycled holder keeps forwarding without subscribing again.
        return if (viewType == EffectAdjustItem.ItemType.SLIDER.value) {
            AdjustViewHolder.Factory.create(parent).apply {
                clickRelay.subscribe(clickSubject)
                valueRelay.subscribe(valueChangeSubject)
                startTouchRelay.subscribe(sliderSubject)
                stopTouchRelay.subscribe(buttonSubject)
            }
        }
        else if (viewType == EffectAdjustItem.ItemType.SPEED.value) {
            ScaledAdjustViewHolder.create(parent).apply {
                clickRelay.subscribe(clickSubject)
                valueRelay.subscribe(valueChangeSubject)
                startTouchRelay.subscribe(sliderSubject)
                stopTouchRelay.subscribe(buttonSubject)
            }
        }
        else if (viewType == EffectAdjustItem.ItemType.BUTTON_2.value) {
            TwoButtonViewHolder.create(parent).apply {
                clickRelay.subscribe(clickSubject)
                valueRelay.subscribe(valueChangeSubject)
                changeRelay.subscribe(buttonSubject)
            }
        }
        else if (viewType == EffectAdjustItem.ItemType.BUTTON_4.value) {
            FourButtonViewHolder.Factory.create(parent).apply {
                clickSubject.subscribe(this@EffectAdjustAdapter.clickSubject)
                valueChangeSubject.subscribe(this@EffectAdjustAdapter.valueChangeSubject)
                selectionSubject.subscribe(this@EffectAdjustAdapter.buttonSubject)
            }
        }
        else {
            // Unknown view types fall back to the slider layout.
            AdjustViewHolder.Factory.create(parent).apply {
                clickRelay.subscribe(clickSubject)
                valueRelay.subscribe(valueChangeSubject)
                startTouchRelay.subscribe(sliderSubject)
                stopTouchRelay.subscribe(buttonSubject)
            }
        }
    }
}
