/*
 * Binds one EffectAdjustItem to a row with a text-bubble seek bar and a title, and republishes row
 * clicks, touch start and stop, and user-made slider changes through four PublishSubjects that
 * callers subscribe to. The one seek bar listener is installed in init and reads selectedItem when
 * a callback fires, so it follows whichever item bind last assigned and ignores changes before the
 * first bind. The item keeps the raw progress as its value, which lets bind restore the thumb with
 * a plain integer conversion.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.fendezo.vitacn.R

class AdjustViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Emits this holder itself on each click of the whole row, not an item or a position.
     */
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Carries the item key, progress divided by 100 and the flag false; ScaledAdjustViewHolder
     * sends true in the same slot.
     */
    val valueRelay: Subject<Triple<String, Float, Boolean>> = PublishSubject.create()
    val startTouchRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val stopTouchRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    private var selectedItem: EffectAdjustItem? = null

    init {
        itemView.clicks()
            .map { this }
            .subscribe(clickRelay)

        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                startTouchRelay.onNext(this@AdjustViewHolder)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Emits progress divided by 100 (progress 50 sends 0.5) but stores the raw
                // progress (50) in the item, so bind can restore the thumb from value directly.
                // Only changes made by the user are emitted; programmatic changes just update the item.
                selectedItem?.let {
                    if (fromUser) {
                        valueRelay.onNext(Triple(it.key, progress.toFloat() / 100f, false))
                    }
                    it.value = progress.toFloat()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopTouchRelay.onNext(this@AdjustViewHolder)
            }
        })
    }

    fun bind(adjustItem: EffectAdjustItem, width: Int) {
        // Assigned before the progress write below, because that write can fire onProgressChanged
        // with fromUser false, which stores the progress into selectedItem; assigning later would
        // write into the previously bound item.
        selectedItem = adjustItem

        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).progress = adjustItem.value.toInt()
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setTextCallback(ProgressTextFormatter.instance)
        adjustItem.defaultValue?.let {
            // The default is scaled by 100 like the emitted value, so a default of 30 is passed as
            // 0.3; a null default skips the marker call.
            itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setRecommend(true, it.toFloat() / 100f)
        }
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setTextOnly(true)

        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).width = width
        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).text = adjustItem.title
    }

    companion object Factory {
        fun create(parent: ViewGroup): AdjustViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.vh_pack_effect_adjust_slider,
                    parent, false
                )
            return AdjustViewHolder(
                view
            )
        }
    }
}
