/*
 * Renders a two-choice effect adjustment row and publishes the user's choices through three
 * subjects. bindItem stores the item that the click handlers later change, loads both button
 * images and highlights the selected button. On each click, the chosen button's index is written
 * into the item's value. The handler then emits the key, the value and a false flag on valueRelay
 * and signals changeRelay, and only after that does the holder itself reach clickRelay.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.fendezo.vitacn.R

class TwoButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stays null until bindItem runs. Clicks before that still emit on changeRelay and clickRelay,
     * but the valueRelay emission is guarded and skipped.
     */
    private var currentItem: EffectAdjustItem? = null

    /**
     * Receives the holder itself on each click of either button, after the value and change
     * emissions for that click.
     */
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val changeRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Emits the item key, the new value and a flag that both click handlers here always set to
     * false.
     */
    val valueRelay: Subject<Triple<String, Float, Boolean>> = PublishSubject.create()

    /**
     * The subscriptions are made once, when the holder is built, so each rebind only swaps
     * currentItem instead of adding listeners. Both buttons feed the same clickRelay.
     */
    init {
        (itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1)).clicks()
            .doOnNext { onButton1Clicked(this, it) }
            .map { asButton1Holder(this, it) }
            .subscribe(clickRelay)
        (itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2)).clicks()
            .doOnNext { onButton2Clicked(this, it) }
            .map { asButton2Holder(this, it) }
            .subscribe(clickRelay)
    }

    fun bindItem(requestManager: RequestManager, item: EffectAdjustItem, titleWidth: Int) {
        currentItem = item
        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).width = titleWidth
        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).text = item.title
        // Image ids come from the first and second entries of buttons, so the item needs at least
        // two buttons here.
        requestManager.load("http://content-static.example/content/app_resources/images/${item.buttons?.first()?.res_id}")
            .into(itemView.findViewById<ImageView>(ViewIds.iv_button1))
        requestManager.load("http://content-static.example/content/app_resources/images/${item.buttons?.get(1)?.res_id}")
            .into(itemView.findViewById<ImageView>(ViewIds.iv_button2))
        // The selected button is highlighted: first when the value is 0, second otherwise.
        if (item.value == 0f) {
            // The highlight tests only for zero. With button indices 0 and 1, clicking the second
            // button stores 1f, so the next bind highlights the second slot. Any non-zero value,
            // such as 2f, selects it too.
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).setClippedBackgroundColor(Color.parseColor("#8c00ff"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).invalidate()
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).setClippedBackgroundColor(Color.parseColor("#8c00ff"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).invalidate()
        }
    }

    companion object {
        /**
         * Inflates without attaching, leaving RecyclerView to add the view to the parent.
         */
        fun create(parent: ViewGroup): TwoButtonViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            val view = inflater.inflate(R.layout.vh_pack_effect_adjust_two_button, parent, false)

            return TwoButtonViewHolder(view)
        }

        private fun onButton1Clicked(holder: TwoButtonViewHolder, unit: Unit) {
            // Falls back to 0f when there is no item, no buttons or no index, as with an unbound
            // holder.
            val value = holder.currentItem?.buttons?.get(0)?.index?.toFloat() ?: 0f
            holder.currentItem?.value = value
            holder.currentItem?.also { holder.valueRelay.onNext(Triple(it.key, value, false)) }
            holder.changeRelay.onNext(holder)
        }

        private fun asButton1Holder(holder: TwoButtonViewHolder, unit: Unit) = holder

        private fun onButton2Clicked(holder: TwoButtonViewHolder, unit: Unit) {
            // The fallback is 1f, a non-zero value that bindItem treats as the second button being
            // selected.
            val value = holder.currentItem?.buttons?.get(1)?.index?.toFloat() ?: 1f
            holder.currentItem?.value = value
            holder.currentItem?.also { holder.valueRelay.onNext(Triple(it.key, value, false)) }
            holder.changeRelay.onNext(holder)
        }

        private fun asButton2Holder(holder: TwoButtonViewHolder, unit: Unit) = holder
    }
}
