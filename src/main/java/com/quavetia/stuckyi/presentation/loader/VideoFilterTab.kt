/*
 * Draws a tab that inflates its own layout and shows selection through the title colour and an
 * underline. create builds a tab, sets its title and starting state, and adds it to a LinearLayout
 * as an equal-width slot.
 */
package com.quavetia.stuckyi.presentation.loader

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class VideoFilterTab(
    context: Context, attributeSet: AttributeSet?, defStyleInt: Int, defStyleRes: Int
): ConstraintLayout(context, attributeSet, defStyleInt) {
    constructor(context: Context, attributeSet: AttributeSet? = null) : this(context, attributeSet, 0, 0)

    init {
        // The layout is attached to this view, so the findViewById lookups below find its title
        // and underline.
        LayoutInflater.from(context).inflate(R.layout.layout_video_filter_tab, this)
    }
    fun setTabSelected(selected: Boolean) {
        // Selected tabs get a white title and a shown underline; other tabs get a grey title and
        // the underline goes through setGone.
        if (selected) {
            findViewById<TextView>(R.id.title_tv).setTextColor(SELECTED_COLOR)
            findViewById<View>(R.id.title_underline).show()
        }
        else {
            findViewById<TextView>(R.id.title_tv).setTextColor(UNSELECTED_COLOR)
            findViewById<View>(R.id.title_underline).setGone()
        }
    }

    companion object {
        private val SELECTED_COLOR = Color.parseColor("#ffffff")
        private val UNSELECTED_COLOR = Color.parseColor("#515151")

        fun create(parent: LinearLayout, title: String, selected: Boolean = false) =
            VideoFilterTab(parent.context).also {
                it.findViewById<TextView>(R.id.title_tv).text = title
                it.setTabSelected(selected)
                // The tab is added before its layoutParams are read, because the cast needs the
                // params that the LinearLayout assigns when the view is added.
                parent.addView(it)
                (it.layoutParams as LinearLayout.LayoutParams).let { layoutParams ->
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
                    // A width of 0 with weight 1 splits the parent's width evenly; with three
                    // tabs, each takes a third.
                    layoutParams.width = 0
                    layoutParams.weight = 1f
                    // Reassigning the params makes the view pick up the changed values.
                    it.layoutParams = layoutParams
                }
            }
    }
}
