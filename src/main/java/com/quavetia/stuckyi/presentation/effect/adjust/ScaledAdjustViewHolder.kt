/*
 * Same row as AdjustViewHolder, but the slider runs 0..600 and maps nonlinearly to a scale from
 * 0.25 to 4, with progress 300 meaning 1. onProgressChanged turns progress into that scale,
 * rounded to two decimals, emits it on user changes and stores the scale itself in the item. bind
 * runs the inverse mapping to place the thumb and the recommend marker. ScaledTextFormatter
 * applies the same forward formula, so the bubble text matches the emitted value.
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
import kotlin.math.roundToInt

class ScaledAdjustViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val valueRelay: Subject<Triple<String, Float, Boolean>> = PublishSubject.create()
    val startTouchRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val stopTouchRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    private var selectedItem: EffectAdjustItem? = null

    init {
        itemView.clicks()
            .map { this }
            .subscribe(clickRelay)
        // Set in init, before any bind assigns a progress, so positions above the SeekBar's
        // previous max are not clamped.
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).max = 600
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                startTouchRelay.onNext(this@ScaledAdjustViewHolder)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                selectedItem?.let {
                    // progress 0..300 maps to 0.25..1, progress 300..600 maps to 1..4
                    var value = progress.toFloat()
                    if (progress == ScaledTextFormatter.INIT_PROGRESS) {
                        value = 1f
                    } else if (progress > ScaledTextFormatter.INIT_PROGRESS) {
                        // Example: progress 450 gives 150/300*3+1 = 2.5; progress 600 gives 4.
                        value = ((((progress - ScaledTextFormatter.INIT_PROGRESS) / 300f * 3f + 1) * 100).roundToInt()) / 100f
                    } else if (progress < ScaledTextFormatter.INIT_PROGRESS) {
                        // Example: progress 100 gives 100/300*0.75+0.25 = 0.5; progress 0 gives
                        // 0.25.
                        value = ((((progress / 300f * 0.75f + 0.25f) * 100).roundToInt()) / 100f)
                    }
                    if (fromUser) {
                        valueRelay.onNext(Triple(it.key, value, true))
                    }
                    // Unlike AdjustViewHolder, the item holds the scale, not the raw progress, so
                    // bind has to invert the mapping.
                    it.value = value
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopTouchRelay.onNext(this@ScaledAdjustViewHolder)
            }
        })
    }

    fun bind(adjustItem: EffectAdjustItem, width: Int) {
        // Assigned first because the progress writes below can fire onProgressChanged with
        // fromUser false, which writes the re-derived, rounded scale back into this item.
        selectedItem = adjustItem
        if (adjustItem.value == 1f) {
            itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).progress = 300
        } else if (adjustItem.value > 1f) {
            // Inverse of the upper half: value 2.5 gives 1.5/3*300+300 = 450; toInt truncates
            // rather than rounds.
            itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).progress = ((adjustItem.value - 1f) / 3f * 300 + 300).toInt()
        } else if (adjustItem.value < 1f) {
            // Inverse of the lower half: value 0.5 gives 0.25/0.75*300 = 100.
            itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).progress = ((adjustItem.value - 0.25f) / 0.75f * 300).toInt()
        }
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setTextCallback(ScaledTextFormatter.instance)
        adjustItem.defaultValue?.let {
            // The else branch is reached only when the value is NaN, since every comparison is
            // then false.
            val progress = if (it.toFloat() == 1f) {
                300
            } else if (it.toFloat() > 1f) {
                ((it.toFloat() - 1f) / 3f * 300 + 300).toInt()
            } else if (it.toFloat() < 1f) {
                ((it.toFloat() - 0.25f) / 0.75f * 300).toInt()
            } else {
                (((it.toFloat() - 1f) / 3f * 300 + 300).toInt())
            }
            // The marker position is the progress over the bar's 600 maximum, so a default of 1
            // gives 300/600 = 0.5.
            itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setRecommend(true, progress / 600f)
        }
        itemView.findViewById<TextBubbleSeekBar>(ViewIds.adjust_seekbar).setTextOnly(true)
        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).width = width
        itemView.findViewById<TextView>(ViewIds.tv_adjust_title).text = adjustItem.title
    }

    companion object ScaledFactory {
        fun create(parent: ViewGroup): ScaledAdjustViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.vh_pack_effect_adjust_slider,
                    parent, false
                )
            return ScaledAdjustViewHolder(
                view
            )
        }
    }
}
