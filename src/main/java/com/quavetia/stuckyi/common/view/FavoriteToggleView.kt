/*
 * A toggle whose background colour and content opacity reflect a favorite flag. Tapping the
 * background flips the flag through setFavorite and then passes the new value to the listener.
 * Calling setFavorite directly updates the appearance but never notifies the listener. The flag
 * starts true without updateAppearance running, so the initial look comes from the layout until
 * the flag first changes.
 */
package com.quavetia.stuckyi.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import unnamed.FavoriteToggleBinding

@SuppressLint("ClickableViewAccessibility")
class FavoriteToggleView : ConstraintLayout {
    var binding: FavoriteToggleBinding

    private var favorite = true
    private var selectListener: ((Boolean) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = FavoriteToggleBinding.inflate(LayoutInflater.from(context), this)
        favorite = true

        binding.apply {
            toggleBackground.setOnClickListener {
                handleToggleClick(this@FavoriteToggleView, it)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    fun setSelectListener(selectListener: ((Boolean) -> Unit)) {
        this.selectListener = selectListener
    }

    fun setFavorite(value: Boolean) {
        // The appearance is repainted only on an actual change, so calling setFavorite(true) on a
        // fresh view leaves the layout's initial look in place.
        if (favorite != value) {
            updateAppearance(value)
        }
        // The flag is stored after the repaint, whether or not the appearance changed.
        favorite = value
    }

    private fun updateAppearance(selected: Boolean) {
        if (selected) {
            binding.apply {
                // The background is invalidated after the colour change so it redraws with the new
                // colour.
                toggleBackground.setClippedBackgroundColor(activeColor)
                toggleBackground.invalidate()

                favoriteIcon.setAlpha(1f)
                favoriteLabel.setAlpha(1f)
            }
        } else {
            binding.apply {
                toggleBackground.setClippedBackgroundColor(inactiveColor)
                toggleBackground.invalidate()

                // Unselected content is dimmed to 0.6 opacity, against full opacity when selected.
                favoriteIcon.setAlpha(0.6f)
                favoriteLabel.setAlpha(0.6f)
            }
        }
    }

    companion object {
        private val activeColor = Color.parseColor("#ff0b4a")
        private val inactiveColor = Color.parseColor("#000000")

        private fun handleToggleClick(
            toggleView: FavoriteToggleView,
            clickedView: View
        ) {
            toggleView.setFavorite(!toggleView.favorite)

            // The listener runs after the flag flips, so it receives the new value: a true flag
            // tapped once delivers false.
            toggleView.selectListener?.invoke(toggleView.favorite)
        }
    }
}
