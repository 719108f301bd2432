/*
 * Builds a titled radio group from a list of IndexData, one RadioButton per entry, with the entry
 * at the given position checked. bind sets the title, stores the items and fills radioButtons
 * keyed by list index. getSelectedValue uses those keys to map the checked button back to its
 * item's text. observeLifecycle clears the stored items on ON_DESTROY.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R

class SimpleRadioView(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int)
    : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Applied to each button in dip units.
     */
    private val textSize = 15f

    private var items: List<IndexData> = listOf()
    /**
     * Keys are indices into items, which getSelectedValue uses to look up the checked entry.
     */
    private var radioButtons = mutableMapOf<Int, RadioButton>()

    /**
     * Index checked when bind runs; user selection does not change it.
     */
    var currentPosition = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_radio, this)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        clearItems()
                    }
                    else -> Unit
                }
            }
        })
    }

    /**
     * Returns the text of the first checked button found, or null when none is checked or that
     * item's text is null.
     */
    fun getSelectedValue(): String? {
        radioButtons.forEach {
            if (it.value.isChecked) {
                return items[it.key]?.text
            }
        }

        return null
    }

    fun clearItems() {
        items = listOf()
    }

    /**
     * With position 1 and three items, only the second button starts checked; a position outside
     * the list leaves all unchecked.
     */
    fun bind(titleStr: String, itemIndexDatas: List<IndexData>, position: Int) {
        findViewById<TextView>(ViewIds.title).text = titleStr
        items = itemIndexDatas
        currentPosition = position

        itemIndexDatas.forEachIndexed { index, viewItem ->
            val radioButton = RadioButton(context)

            radioButton.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // A null item text shows as an empty label.
            radioButton.text = viewItem.text ?: ""
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

            if (index == currentPosition) {
                radioButton.isChecked = true
            }

            findViewById<RadioGroup>(ViewIds.radio_group).addView(radioButton)
            radioButtons[index] = radioButton
        }
    }

}
