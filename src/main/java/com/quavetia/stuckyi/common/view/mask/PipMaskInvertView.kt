/*
 * Hosts the inflated invert control, a rounded container with an icon and a label, and changes its
 * look for its callers. enableControls and dimControls set the alpha of the icon and the label.
 * clickAvailable reads the icon's alpha back, so that alpha is the only record of whether the
 * control can be used. animateWidth shrinks the container to an icon-only size, and
 * setupResetButton turns the same control into a reset button.
 */
package com.quavetia.stuckyi.common.view.mask

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.FontTextView
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.fendezo.vitacn.R

class PipMaskInvertView : ConstraintLayout {
    private var invertAnimator: ValueAnimator? = null
    private val targetWidth = 36f.dpToPx(context).toInt()
    private val textHideWidth = 42f.dpToPx(context).toInt()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun enableControls() {
        findViewById<FontTextView>(ViewIds.textView).alpha = 1f
        findViewById<ImageView>(ViewIds.iv_invert).alpha = 1f
    }

    /**
     * Runs at most once per view: the animator is kept and never cleared, so later calls return
     * early. It animates the container width from its measured width down to 36 dp over 300 ms.
     * Before layout measuredWidth is 0, and the width would then grow from 0. The label is hidden
     * once the width falls below 42 dp; starting from 120 dp, that happens after 78 of the 84 dp
     * of shrink.
     */
    fun animateWidth() {
        if (invertAnimator != null) return

        invertAnimator = ValueAnimator.ofInt(findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).measuredWidth, targetWidth).apply {
            val initialWidth = findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).measuredWidth
            addUpdateListener {
                val layoutParams = findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).layoutParams
                val animatedValue = it.animatedValue as Int
                if (animatedValue < textHideWidth && findViewById<FontTextView>(ViewIds.textView).isVisible) {
                    findViewById<FontTextView>(ViewIds.textView).setGone()
                }
                layoutParams.width = animatedValue
                findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).layoutParams = layoutParams
            }
            duration = 300
        }
        invertAnimator!!.start()
    }

    /**
     * Sets the container height to 30 dp, a corner radius of 15, a translucent white background
     * and the reset text and icon; the width and margins stay unchanged.
     */
    fun setupResetButton() {
        (findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).layoutParams as ViewGroup.MarginLayoutParams).apply {
            height = 30f.dpToPx(context).toInt()
            findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).layoutParams = this
        }
        findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).cornerRadius = 15
        findViewById<RoundedConstraintLayout>(ViewIds.invertLayout).setClippedBackgroundColor(Color.parseColor("#1affffff"))
        findViewById<FontTextView>(ViewIds.textView).text = context.getString(R.string.chromakey_reset_btn)

        findViewById<ImageView>(ViewIds.iv_invert).setImageDrawable(resources.getDrawable(R.drawable.btn_applyreset, null))
    }

    fun dimControls() {
        findViewById<FontTextView>(ViewIds.textView).alpha = 0.2f
        findViewById<ImageView>(ViewIds.iv_invert).alpha = 0.2f
    }

    /**
     * The exact comparison holds because this class only assigns 1 or 0.2. The control counts as
     * clickable until dimControls runs, and again after enableControls.
     */
    val clickAvailable: Boolean get() = findViewById<ImageView>(ViewIds.iv_invert).alpha == 1f

    private fun init() {
        78f.dpToPx(context)
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_mask_invert, this, false).also {
            addView(it)
        }
    }
}
