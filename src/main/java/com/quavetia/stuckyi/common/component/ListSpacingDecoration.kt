package com.quavetia.stuckyi.common.component

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 리스트 아이템 상하 간격 조절기
 * @param firstSpace : 첫 아이템 위 간격 (기본 0)
 * @param betweenSpace : 중간 요소 간 간격 (기본 0)
 * @param lastSpace : 맨 끝 아래 간격 (기본 0)
 */
class ListSpacingDecoration(
    private val firstSpace: Int = 0,
    private val betweenSpace: Int = 0,
    private val lastSpace: Int = 0,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // An adapter must be attached, or this throws.
        val adapter = parent.adapter!!
        val count = adapter.itemCount
        val position = parent.getChildAdapterPosition(view)

        // Checked first, so a one-item list gets firstSpace above and betweenSpace below, never
        // lastSpace.
        if (position == 0) {
            outRect.top = firstSpace
            outRect.bottom = betweenSpace
        } else if (position == (count - 1)) {
            outRect.bottom = lastSpace
        } else {
            outRect.bottom = betweenSpace
        }
    }
}
