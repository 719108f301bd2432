/*
 * Shows one filter preview frame at screen width minus 32dp and lets the user hold a button to see
 * the unfiltered frame. Setting item sizes the frame from the item's ratio in advance. bindResult
 * then accepts a FramePair only if it matches that item, keeps both bitmaps, resizes the frame
 * from the real bitmap proportions and shows the filtered image. The touch listener swaps between
 * the two stored bitmaps, and recycleResults recycles both and drops the references.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.show

import unnamed.FilterComparisonBinding
import unnamed.ListItem
import unnamed.StickerSource
import unnamed.TrimPreviewManager

class FilterCompareView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ConstraintLayout(context, attrs, defStyle) {
    private val binding = FilterComparisonBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Both fields are replaced by bindResult and read by the touch listener, so a press before any
     * result arrives changes nothing.
     */
    var originalResult: StickerSource.BitmapSource? = null
    var filterResult: StickerSource.BitmapSource? = null

    var item: ListItem.FilterComparisonPreviewItem? = null
        set(value) {
            // Here ratio is width over height, so height = width / ratio. For example, a 1080px
            // screen at density 3 gives 1080 - 96 = 984, and a ratio of 1.5 gives a height of 656.
            // For a null item or a ratio of 0 the layout is left as it is, but the field is still
            // assigned.
            if (value != null && value.ratio != 0.0) {
                val deviceWidthWithOffset =
                    (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32F)).toInt()
                val backgroundHeight = (deviceWidthWithOffset / value.ratio).toInt()
                val baseLayoutParams = binding.baseLayout.layoutParams
                baseLayoutParams.width = deviceWidthWithOffset
                baseLayoutParams.height = backgroundHeight
                binding.baseLayout.layoutParams = baseLayoutParams
                // Shows the layout on the next message loop pass, after the new layout params have
                // been set.
                binding.baseLayout.post {
                    binding.baseLayout.show()
                }
            }

            field = value
        }

    constructor(context: Context) : this(context, null, 0)

    init {
        // Show the original while pressed, the filtered image once released
        binding.filterCompareBtn.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    originalResult?.bitmap?.let {
                        binding.thumbnail.setImageBitmap(it)
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_POINTER_UP -> {
                    filterResult?.bitmap?.let {
                        binding.thumbnail.setImageBitmap(it)
                    }
                }

                else -> {}
            }

            // Consuming every event keeps the button's own touch handling from running.
            true
        }
    }

    fun recycleResults() {
        originalResult?.bitmap?.recycle()
        filterResult?.bitmap?.recycle()
        originalResult = null
        filterResult = null
    }

    fun bindResult(result: TrimPreviewManager.FramePair) {
        val itemIn = item ?: return
        // Drops results meant for some other item, for example a frame finishing after the row was
        // rebound.
        if (!itemIn.matchesResult(result)) return

        // The result must hold BitmapSource values, or these casts throw.
        val originalResult = (result.originalResult as StickerSource.BitmapSource)
        val filterResult = (result.filterResult as StickerSource.BitmapSource)
        this.originalResult = originalResult
        this.filterResult = filterResult

        originalResult.bitmap?.let { originalBitmap ->
            filterResult.bitmap?.let { filterBitmap ->
                val deviceWidthWithOffset =
                    (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
                // This ratio is height over width, the inverse of item.ratio, so it multiplies.
                // For example, a 1000x1500 bitmap gives 1.5, so a 984px width becomes 1476px tall.
                val ratio = originalBitmap.height.toFloat() / originalBitmap.width.toFloat()

                val backgroundHeight = (deviceWidthWithOffset * ratio).toInt()
                val baseLayoutParams = binding.baseLayout.layoutParams
                baseLayoutParams.width = deviceWidthWithOffset
                baseLayoutParams.height = backgroundHeight
                binding.baseLayout.layoutParams = baseLayoutParams
                binding.baseLayout.post {
                    binding.baseLayout.show()
                    binding.filterCompareBtn.show()
                    binding.thumbnail.setImageBitmap(filterBitmap)
                }
            }
        }
    }
}
