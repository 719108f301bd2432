/*
 * Compound title bar that inflates a layout with a navigate icon, a title and a submit icon into
 * itself, then fills them from XML attributes. Each of the three exposes its clicks as a shared
 * Flowable. Navigate clicks pass only while that icon is visible, and submit clicks pass only
 * while its alpha is exactly 1. As a result, hideNavigate and submitAlpha also decide which clicks
 * reach subscribers.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.fendezo.vitacn.R
import io.reactivex.BackpressureStrategy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Flowable

class TitleBar constructor(
    context: Context,
    attrs: AttributeSet?,
    @AttrRes defStyle: Int,
    @StyleRes defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    init {
        // This must run before the click properties below, whose initializers call findViewById on
        // the inflated children; Kotlin runs initializers in declaration order.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this)

        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, Styleables.TitleBar, defStyle, defStyleRes)

            // The indices follow Styleables.TitleBar: 0 is the navigate drawable, 1 the submit
            // drawable and 2 the title. A missing value comes back null and leaves the layout's
            // default in place.
            val navigateDrawable = typedArray.getDrawable(0)
            val title = typedArray.getString(2)
            val submitDrawable = typedArray.getDrawable(1)
            typedArray.recycle()

            findViewById<ImageView>(ViewIds.navigate).setDrawable(navigateDrawable)
            findViewById<TextView>(ViewIds.title).setTextIfNotNull(title)
            findViewById<ImageView>(ViewIds.submit).setDrawable(submitDrawable)
        } ?: run {
            // Without attributes, for example when built from code with null attrs, the two icons
            // get solid red and green backgrounds instead.
            findViewById<ImageView>(ViewIds.navigate)
                .setBackgroundColor(Color.RED)

            findViewById<ImageView>(ViewIds.submit)
                .setBackgroundColor(Color.GREEN)
        }
    }

    private fun ImageView.setDrawable(drawable: Drawable?) {
        drawable?.let { setImageDrawable(it) }
    }

    private fun TextView.setTextIfNotNull(text: CharSequence?) {
        text?.let { this.text = it }
    }

    /**
     * clicks() sets the view's one click listener, so share() lets many subscribers use a single
     * upstream; LATEST keeps only the newest click when a subscriber lags.
     */
    val navigateClick: Flowable<Unit> = findViewById<ImageView>(ViewIds.navigate).clicks()
        .filter { findViewById<ImageView>(ViewIds.navigate).visibility == View.VISIBLE }
        .toFlowable(BackpressureStrategy.LATEST)
        .share()

    val titleClick: Flowable<Unit> = findViewById<TextView>(ViewIds.title).clicks()
        .toFlowable(BackpressureStrategy.LATEST)
        .share()

    /**
     * Alpha is compared to exactly 1.0f, so setting submitAlpha to 0.5f causes submit clicks to be
     * dropped.
     */
    val submitClick: Flowable<Unit> = findViewById<ImageView>(ViewIds.submit).clicks()
        .filter { findViewById<ImageView>(ViewIds.submit).run { alpha == 1.0f } }
        .toFlowable(BackpressureStrategy.LATEST)
        .share()

    fun hideNavigate() {
        findViewById<ImageView>(ViewIds.navigate).setInvisible()
    }

    var submitAlpha: Float
        get() {
            return findViewById<ImageView>(ViewIds.submit).alpha
        }
        set(value) {
            findViewById<ImageView>(ViewIds.submit).alpha = value
        }

    fun setTitleText(text: String) {
        findViewById<TextView>(ViewIds.title).text = text
    }
}
