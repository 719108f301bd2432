/*
 * Inflates a round menu button with an icon, a title and a counter. Taps on its root feed a public
 * subject. The methods dim it, restore it, or switch between the icon and a number. Icon and title
 * come from XML only when attributes are present; otherwise the layout's own content stays.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject

class CircleMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    defStyleRes: Int = 0

) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * A PublishSubject delivers only taps made after a subscriber joins, and any number of
     * subscribers may listen.
     */
    val click: PublishSubject<Unit> = PublishSubject.create()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_circle_menu, this)

        if (attrs != null) {val typedArray = context.obtainStyledAttributes(attrs, Styleables.CircleMenuLayout, defStyle, defStyleRes)

            val menuIcon = typedArray.getDrawable(0)
            val menuTitle = typedArray.getString(1)

            typedArray.recycle()

            if(menuIcon != null) {
                findViewById<ImageView>(ViewIds.icon_default_iv).setImageDrawable(menuIcon)
            }
            if(menuTitle != null) {
                findViewById<TextView>(ViewIds.title_tv).text = menuTitle
            }
        }

        // The root layout's click listener feeds the subject.
        findViewById<ConstraintLayout>(ViewIds.root_layout).clicks()
                .subscribe(click)
    }

    fun setSelectedState(selected: Boolean) {
        // Selected dims further than unselected, 0.2 versus 0.4. Both states hide the select icon,
        // which only resetState shows again.
        val selectAlpha = if (selected) 0.2f else 0.4f
        findViewById<ImageView>(ViewIds.icon_select).setInvisible()
        findViewById<TextView>(ViewIds.text_default).alpha = selectAlpha
        findViewById<TextView>(ViewIds.title_tv).alpha = selectAlpha
        findViewById<ImageView>(ViewIds.icon_default_iv).alpha = selectAlpha
    }
    fun resetState(){
        // Restores full opacity and shows both icon views, undoing setSelectedState.
        findViewById<RoundedConstraintLayout>(ViewIds.icon_default).show()
        findViewById<ImageView>(ViewIds.icon_select).show()
        findViewById<TextView>(ViewIds.text_default).alpha = 1f
        findViewById<TextView>(ViewIds.title_tv).alpha = 1f
        findViewById<ImageView>(ViewIds.icon_default_iv).alpha = 1f


    }

    fun setCount(count: Int){
        // The text is updated even for zero, so a later nonzero count only has to show it. Zero
        // swaps the number for the default icon.
        findViewById<TextView>(ViewIds.text_default).text = count.toString()
        if(count == 0){
            findViewById<TextView>(ViewIds.text_default).setInvisible()
            findViewById<ImageView>(ViewIds.icon_default_iv).show()
        } else {
            findViewById<ImageView>(ViewIds.icon_default_iv).setInvisible()
            findViewById<TextView>(ViewIds.text_default).show()

        }
    }
}
