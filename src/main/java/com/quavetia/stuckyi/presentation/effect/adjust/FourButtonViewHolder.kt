/*
 * Shows one four-choice effect setting: a title and four image buttons whose pictures are loaded
 * from each button's res_id, with the chosen slot drawn in its own colour. Click streams are wired
 * once in init; a click writes the chosen value into the currently bound item and emits it on
 * valueChangeSubject, then emits the holder on selectionSubject and last on clickSubject. bind
 * must run before clicks can report values, because it sets currentItem. It is also the only place
 * the highlight is redrawn from item.value, so a click alone does not recolour the buttons.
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


class FourButtonViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Inflates without attaching to the parent; RecyclerView attaches the view itself.
     */
    companion object Factory {
        fun create(parent: ViewGroup): FourButtonViewHolder {
            return FourButtonViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_pack_effect_adjust_four_button, parent, false)
            )
        }
    }

    /**
     * Set by bind and replaced when the holder is recycled onto another row; clicks act on
     * whichever item is bound at that moment.
     */
    private var currentItem: EffectAdjustItem? = null

    /**
     * Emits this holder after every click on any of the four buttons, after that click's value and
     * selection events.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Carries (item key, new value, false) for each click made while an item is bound.
     */
    val valueChangeSubject: Subject<Triple<String, Float, Boolean>> = PublishSubject.create()
    val selectionSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each button sets the value of its own slot; the slot number is the fallback value
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).clicks()
            .doOnNext {
                // Example: with buttons[0].index = 5 the value is 5.0; with no bound item, no
                // buttons or a null index it is 0.0.
                val value = currentItem?.buttons?.get(0)?.index?.toFloat() ?: 0.0f
                // Mutates the bound item in place, so the next bind of this item highlights from
                // the new value.
                currentItem?.value = value
                // Skipped when no item is bound, though the selection and click events below still
                // fire.
                currentItem?.let { item ->
                    valueChangeSubject.onNext(Triple(item.key, value, false))
                }
                // Inside this lambda this is the holder, not the click event, which carries only
                // Unit.
                selectionSubject.onNext(this)
            }
            .map { this }
            .subscribe(clickSubject)

        // The remaining buttons repeat this flow with their own list index and slot-number
        // fallback.
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).clicks()
            .doOnNext {
                val value = currentItem?.buttons?.get(1)?.index?.toFloat() ?: 1.0f
                currentItem?.value = value
                currentItem?.let { item ->
                    valueChangeSubject.onNext(Triple(item.key, value, false))
                }
                selectionSubject.onNext(this)
            }
            .map { this }
            .subscribe(clickSubject)

        itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).clicks()
            .doOnNext {
                val value = currentItem?.buttons?.get(2)?.index?.toFloat() ?: 2.0f
                currentItem?.value = value
                currentItem?.let { item ->
                    valueChangeSubject.onNext(Triple(item.key, value, false))
                }
                selectionSubject.onNext(this)
            }
            .map { this }
            .subscribe(clickSubject)

        itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).clicks()
            .doOnNext {
                val value = currentItem?.buttons?.get(3)?.index?.toFloat() ?: 3.0f
                currentItem?.value = value
                currentItem?.let { item ->
                    valueChangeSubject.onNext(Triple(item.key, value, false))
                }
                selectionSubject.onNext(this)
            }
            .map { this }
            .subscribe(clickSubject)
    }

    /**
     * itemWidth is the same value the adapter passes to every row kind.
     */
    fun bind(requestManager: RequestManager, item: EffectAdjustItem, itemWidth: Int) {
        currentItem = item

        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).width = itemWidth
        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).text = item.title

        // Each image path is a fixed base path followed by the button's res_id; a non-null buttons
        // list needs at least four entries for the get(1) to get(3) calls.
        requestManager
            .load("http://content-static.example/content/app_resources/images/" + item.buttons?.first()?.res_id)
            .into(itemView.findViewById<ImageView>(ViewIds.iv_button1))
        requestManager
            .load("http://content-static.example/content/app_resources/images/" + item.buttons?.get(1)?.res_id)
            .into(itemView.findViewById<ImageView>(ViewIds.iv_button2))
        requestManager
            .load("http://content-static.example/content/app_resources/images/" + item.buttons?.get(2)?.res_id)
            .into(itemView.findViewById<ImageView>(ViewIds.iv_button3))
        requestManager
            .load("http://content-static.example/content/app_resources/images/" + item.buttons?.get(3)?.res_id)
            .into(itemView.findViewById<ImageView>(ViewIds.iv_button4))

        // The highlight compares item.value exactly with the slot number 0 to 3, not with the
        // buttons' index fields; value 2.0, for example, highlights the third button and darkens
        // the rest. Any other value matches no branch, so the backgrounds keep the colours from
        // the holder's previous bind.
        if (item.value == 0.0f) {
            // Every branch sets all four backgrounds, since a recycled holder may still show
            // another row's selection; each invalidate asks for a redraw with the new colour.
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).setClippedBackgroundColor(Color.parseColor("#8c00ff"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).invalidate()
        }
        else if (item.value == 1.0f) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).setClippedBackgroundColor(Color.parseColor("#8c00ff"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).invalidate()
        }
        else if (item.value == 2.0f) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).setClippedBackgroundColor(Color.parseColor("#8c00ff"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).invalidate()
        }
        else if (item.value == 3.0f) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button1).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button2).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).setClippedBackgroundColor(Color.parseColor("#222222"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button3).invalidate()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).setClippedBackgroundColor(Color.parseColor("#8c00ff"))
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.cl_button4).invalidate()
        }
    }
}
