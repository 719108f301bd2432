/*
 * Builds a navigation bar from an inflated layout, fills its icons from XML attributes, and
 * exposes each tappable view as a shared click stream. Without attributes, only the navigate and
 * control views change. With attributes, every drawable that is present is applied, and the four
 * optional buttons are shown only when their drawable is given. The click streams are created once
 * in init for all views, visible or not, so callers may subscribe right after construction. The
 * remaining public methods restyle the submit button and swap the resolution icon, looking each
 * view up by id on every call.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.DensityUtils
import io.reactivex.BackpressureStrategy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Flowable

class AppNavigationBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0,
        defStyleRes: Int = 0

) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Each stream emits Unit per tap on its view and is multicast, so several subscribers can
     * listen to one view at the same time.
     */
    val navigateClick: Flowable<Unit>
    val controlClick: Flowable<Unit>
    val fullClick: Flowable<Unit>
    val submitClick: Flowable<Unit>
    val helpClick: Flowable<Unit>
    val storeClick: Flowable<Unit>
    val resolutionClick: Flowable<Unit>

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_app_navigation_bar, this)

        // Instances created in code may pass null attrs; then no drawables are read, and only
        // navigate and control change, getting plain red and blue backgrounds.
        if (attrs == null) {
            setViewBackgroundColor(findViewById(ViewIds.navigate), Color.RED)
            setViewBackgroundColor(findViewById(ViewIds.control), Color.BLUE)
        } else {
            // Attributes are read by index into the styleable array, so each index below must
            // match that attribute's position there, not the order of these variables.
            val typedArray = context.obtainStyledAttributes(attrs, Styleables.AppNavigationBar, defStyle, defStyleRes)

            val navigate = typedArray.getDrawable(3)

            val control = typedArray.getDrawable(0)

            val full = typedArray.getDrawable(1)
            val help = typedArray.getDrawable(2)
            val store = typedArray.getDrawable(5)
            val resolution = typedArray.getDrawable(4)

            // The array goes back to the pool once every value is read, so no typedArray access
            // may follow this line.
            typedArray.recycle()

            setViewDrawable(findViewById(ViewIds.navigate), navigate)
            setViewDrawable(findViewById(ViewIds.control), control)
            // An optional button keeps its layout state when its attribute is absent; for
            // resolution, the container is shown but the icon is set on its child view.
            if(full != null) {
                findViewById<ImageView>(ViewIds.full).show()
                setViewDrawable(findViewById<ImageView>(ViewIds.full), full)
            }
            if(help != null) {
                findViewById<ImageView>(ViewIds.help).show()
                setViewDrawable(findViewById<ImageView>(ViewIds.help), help)
            }
            if(store != null) {
                findViewById<ImageView>(ViewIds.store).show()
                setViewDrawable(findViewById<ImageView>(ViewIds.store), store)
            }
            if(resolution != null) {
                findViewById<RoundedConstraintLayout>(ViewIds.resolution).show()
                setViewDrawable(findViewById<ImageView>(ViewIds.resolution_icon), resolution)
            }

        }

        // LATEST keeps only the newest tap when a subscriber falls behind, dropping earlier ones
        // rather than buffering them.
        val recyclingStrategy = BackpressureStrategy.LATEST

        // share() lets every subscriber use one view listener; subscribing to clicks() separately
        // for each would replace the previous listener.
        navigateClick = findViewById<ImageView>(ViewIds.navigate).clicks()
                .toFlowable(recyclingStrategy)
                .share()

        controlClick = findViewById<ImageView>(ViewIds.control).clicks()
                .toFlowable(recyclingStrategy)
                .share()

        fullClick = findViewById<ImageView>(ViewIds.full).clicks()
                .toFlowable(recyclingStrategy)
                .share()

        // Submit has no attribute and is never hidden here, so its stream is always built; its
        // look is set later by the boolean mode method below.
        submitClick = findViewById<RoundedConstraintLayout>(ViewIds.submit).clicks()
                .toFlowable(recyclingStrategy)
                .share()

        helpClick = findViewById<ImageView>(ViewIds.help).clicks()
                .toFlowable(recyclingStrategy)
                .share()

        storeClick = findViewById<ImageView>(ViewIds.store).clicks()
                .toFlowable(recyclingStrategy)
                .share()

        resolutionClick = findViewById<RoundedConstraintLayout>(ViewIds.resolution).clicks()
                .toFlowable(recyclingStrategy)
                .share()
    }

    private fun setViewBackgroundColor(view: ImageView, color: Int) {
        view.setBackgroundColor(color)
    }

    /**
     * A null drawable is ignored, so the view keeps whatever image it already had; this covers
     * both missing attributes and resources that load as null.
     */
    private fun setViewDrawable(view: ImageView, drawable: Drawable?) {
        if (drawable != null) {
            view.setImageDrawable(drawable)
        }
    }

    /**
     * True turns submit into a white, rounded, fixed-height button with the icon before the label;
     * false hides the icon and anchors the label to the parent again.
     */
    fun setHaveToFacebookExport(isFromFacebook: Boolean){
        if(isFromFacebook){
            findViewById<ImageView>(ViewIds.facebook_icon).show()
            findViewById<RoundedConstraintLayout>(ViewIds.submit).setClippedBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<RoundedConstraintLayout>(ViewIds.submit).cornerRadius = 30
            val submitParams = findViewById<RoundedConstraintLayout>(ViewIds.submit).layoutParams
            submitParams.height = DensityUtils.dipToPxInt(30f)
            findViewById<RoundedConstraintLayout>(ViewIds.submit).layoutParams = submitParams
            findViewById<RoundedConstraintLayout>(ViewIds.submit).setPadding(DensityUtils.dipToPxInt(8f),DensityUtils.dipToPxInt(5f),DensityUtils.dipToPxInt(8f),DensityUtils.dipToPxInt(5f))
            setSubmitText(context.getString(R.string.sticker_cutoff_auto_guide_next_btn))
            // The cast requires the label's parent to be a ConstraintLayout; otherwise it throws
            // ClassCastException.
            val params: ConstraintLayout.LayoutParams = findViewById<TextView>(ViewIds.tv_submit).layoutParams as ConstraintLayout.LayoutParams
            // -1 is ConstraintLayout's UNSET, clearing the start-to-parent link so the label can
            // sit after the icon instead.
            params.startToStart = -1
            params.startToEnd = findViewById<ImageView>(ViewIds.facebook_icon).id
            params.marginStart = DensityUtils.dipToPxInt(3f)
            findViewById<TextView>(ViewIds.tv_submit).layoutParams = params
            findViewById<TextView>(ViewIds.tv_submit).setTextColor(Color.parseColor("#050505"))

        }
        else{
            findViewById<ImageView>(ViewIds.facebook_icon).setGone()
            findViewById<RoundedConstraintLayout>(ViewIds.submit).setClippedBackgroundColor(Color.parseColor("#4f00ff"))
            setSubmitText(context.getString(R.string.export_btn))
            val params: ConstraintLayout.LayoutParams = findViewById<TextView>(ViewIds.tv_submit).layoutParams as ConstraintLayout.LayoutParams
            // 0 is the parent id, so this attaches the label's start to the submit container again
            // and drops the link to the hidden icon.
            params.startToStart = 0
            params.startToEnd = -1
            params.marginStart = DensityUtils.dipToPxInt(0f)
            findViewById<TextView>(ViewIds.tv_submit).layoutParams = params
        }
    }

    fun setResolutionOpen(isOpened: Boolean){
        val resolutionDrawable: Drawable?
        resolutionDrawable = if(isOpened) {
            ContextCompat.getDrawable(context, R.drawable.btn_resolution_open)
        } else {
            ContextCompat.getDrawable(context, R.drawable.btn_resolution_close)
        }
        setViewDrawable(findViewById(ViewIds.resolution_icon), resolutionDrawable)

    }

    fun setSubmitText(text: String){
        findViewById<TextView>(ViewIds.tv_submit).text = text
    }
}
