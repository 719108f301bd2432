/*
 * Acts as a favorite toggle: tapping the layout flips the stored state, swaps the icon and then
 * reports the new value to the listener set through setSelectListener. The icon comes from the
 * favoriteOnResId/favoriteOffResId pair, and useSmallIcon switches between two drawable sets.
 */
package com.quavetia.stuckyi.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R
import unnamed.ItemFavoriteSimpleBinding

@SuppressLint("ClickableViewAccessibility")
class ItemFavoriteView : ConstraintLayout {

    var binding: ItemFavoriteSimpleBinding
    private var selectListener: ((Boolean) -> Unit)? = null

    private var favorite = false
    val isFavorite: Boolean
        get() = favorite

    /**
     * Setting this swaps both resource ids and redraws the icon for the current state; assigning
     * the id fields directly does not redraw.
     */
    var useSmallIcon = false
        set(value) {
            if (value) {
                favoriteOnResId = R.drawable.btn_common_thumb_favorite_on_b
                favoriteOffResId = R.drawable.btn_common_thumb_favorite_off_b
            } else {
                favoriteOnResId = R.drawable.btn_common_favorite_on
                favoriteOffResId = R.drawable.btn_common_favorite_off
            }

            updateIcon(favorite)
            field = value
        }

    var favoriteOnResId = R.drawable.btn_common_favorite_on

    var favoriteOffResId = R.drawable.btn_common_favorite_off

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        binding = ItemFavoriteSimpleBinding.inflate(inflater, this)
        binding.favoriteLayout.setOnClickListener(this::onClick)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    private fun onClick(v: View) {
        // The listener receives the value after the flip, for example true when an unmarked view
        // is tapped.
        setFavorite(!favorite)
        selectListener?.invoke(favorite)
    }

    fun setSelectListener(selectListener: (Boolean) -> Unit) {
        this.selectListener = selectListener
    }

    fun setFavorite(favorite: Boolean) {
        // The icon is redrawn only on a change, so setFavorite(false) on a fresh view keeps
        // whatever image the layout inflated.
        if (this.favorite != favorite) {
            updateIcon(favorite)
        }
        this.favorite = favorite
    }

    private fun updateIcon(favorite: Boolean) {
        if (favorite) {
            binding.favoriteImage.setImageResource(favoriteOnResId)
        } else {
            binding.favoriteImage.setImageResource(favoriteOffResId)
        }
    }

}
