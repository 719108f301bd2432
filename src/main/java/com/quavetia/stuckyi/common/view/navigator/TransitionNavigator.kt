/*
 * Timeline navigator for transitions. A tap near the boundary between two clips selects the
 * transition there, identified by the mediaHashId of the clip that ends at that boundary. The
 * selection is shown through overlayDrawer and reported to seekListener. Taps that miss a boundary
 * go to the audio toggle or the cover area. Layout and decoration drawing pass trackRect to the
 * overlay drawer and the cover and audio components.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.graphics.Canvas
import android.graphics.RectF
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

class TransitionNavigator(view: VideoNavigatorView, menuType: EditorMenuType, infoAdapter: MediaPlayerNavigator)
    : TimelineNavigator(view, menuType, infoAdapter) {

    private var seekListener: ((Int)-> Unit)? = null

    /**
     * 设置对转场轨道项目的选中监听器。
     */
    fun setSeekListener(listener: ((Int)-> Unit)?) {
        seekListener = listener
    }

    /** 触摸到元素边界附近时，选中对应的转场。 */
    private fun selectTransitionAt(time: Long, x: Float, y: Float): Boolean  {
        // Rejects times outside 0..totalDurationUs and empty item lists before indexing.
        if (time < 0 || time > totalDurationUs || items.isEmpty()) return false
        //查找所在元素。
        val index : Int = SortedKeySearch.findNearestIndex(time, items)
        val matched  = items[index]

        //匹配选中的index索引。
        overlayDrawer.index?.let {
            // overlayDrawer.index is taken as a pixel width and turned into a time span. If it is
            // null, nothing is selected.
            val span = pxToTimeUs(it)
            // With a 100,000 µs span and a clip ending at 2,000,000 µs, times 1,900,001..2,099,999
            // match. The last clip is excluded because no clip follows it. This branch is checked
            // first, so it wins where both windows overlap.
            if (time in (matched.worldEndTimeUs - span + 1)..<(matched.worldEndTimeUs + span)
                &&  index != items.lastIndex) {
                //位于该元素的末尾。
                val mIndex: Int = matched.mediaHashId
                selectIndex(mIndex)
                seekListener?.invoke(mIndex)
                redraw()
                return true
            } else if (time in (matched.offsetTimeUs - span + 1)..<(matched.offsetTimeUs + span)
                && index != 0) {
                //位于该元素的开头。
                val mIndex: Int = items[index - 1].mediaHashId
                selectIndex(mIndex)
                seekListener?.invoke(mIndex)
                redraw()
                return true
            }
        }
        return false
    }

    /** 选中轨道索引。 */
    fun selectIndex(index: Int) {
        overlayDrawer.setLevel(index)
    }


    /** 更新可用区域尺寸。 */
    override fun onLayoutChanged() {
        overlayDrawer.applyBounds(
            trackRect,
            trackHeight
        )
        coverComponent?.updateBounds(trackRect,
            centerX)
        audioComponent?.layoutElements(trackRect, centerX)
    }
    //选择。
    override fun onTap(time: Long, x: Float, y: Float) {
        // Transitions take precedence, then the audio toggle, then the cover.
        if (selectTransitionAt(time, x, y)) return
        if (audioComponent?.isInsideToggle(x, y)==true) {
            audioTapCallback?.invoke()
            return
        } else if (coverComponent?.contains(x, y)==true) {
            coverTapCallback?.invoke()
            return
        }
        return
    }

    override fun drawItemDecoration(canvas: Canvas, leftIndex: Int, leftInfo: Int?, cacheBounds: RectF, renderedBounds: RectF) {
        overlayDrawer.draw(canvas, leftIndex, leftInfo, cacheBounds, trackRect, itemGap)
        // Audio layout is recomputed on every draw, not only in onLayoutChanged().
        audioComponent?.layoutElements(trackRect, centerX)
    }


    override fun handleLayerChanged(index: Int, timeUs: Long, fromSelectionMode: Boolean) {
    }
}
