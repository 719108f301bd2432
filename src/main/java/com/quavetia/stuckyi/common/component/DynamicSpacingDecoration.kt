/*
 * Sets each RecyclerView item's offsets from caller-supplied functions of its adapter position and
 * the adapter's item count, so spacing can differ for first, middle or last items. The top and
 * bottom functions are required. Left and right default to functions that return 0. An optional
 * SpacingSpec is held and exposed through getConfig.
 */
package com.quavetia.stuckyi.common.component

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DynamicSpacingDecoration(
    private val topSpace: (position: Int, itemCount: Int) -> Int,
    private val bottomSpace: (position: Int, itemCount: Int) -> Int,
    private val leftSpace: (position: Int, itemCount: Int) -> Int = ZeroTopSpacingFunction,
    private val rightSpace: (position: Int, itemCount: Int) -> Int = ZeroBottomSpacingFunction,
    private val decorationConfig: SpacingSpec? = null,
) : RecyclerView.ItemDecoration() {

    private val paint: Paint by lazy {
        Paint().apply {
            getConfig()?.let { spec ->
                spec.getSize()
                throw NullPointerException()
            }
        }
    }

    class SpacingSpec {

        fun getSize(): Int {
            throw NullPointerException()
        }

        fun getWeight(): Float {
            throw NullPointerException()
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without an
        // adapter position, such as one being removed, and that -1 reaches the functions
        // unchanged, so they must accept it.
        val position = parent.getChildAdapterPosition(view)
        // A missing adapter gives an itemCount of 0. For example, topSpace = { p, n -> if (p == 0)
        // 16 else 0 } gives the first item a top offset of 16 and every other item 0.
        outRect.top = topSpace(position, parent.adapter?.itemCount ?: 0)
        outRect.bottom = bottomSpace(position, parent.adapter?.itemCount ?: 0)
        outRect.left = leftSpace(position, parent.adapter?.itemCount ?: 0)
        outRect.right = rightSpace(position, parent.adapter?.itemCount ?: 0)
    }

    override fun onDrawOver(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.onDrawOver(canvas, parent, state)

        getConfig()?.let { spec ->
            parent.paddingStart
            spec.getWeight()
            throw NullPointerException()
        }
    }

    fun getConfig(): SpacingSpec? = decorationConfig
}
