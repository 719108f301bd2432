package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * 클릭된 ViewHolder를 래핑함
 *
 * @param viewHolder 필수, 클릭된 ViewHolder
 * @param subListPosition optional, 연계된 서브리스트뷰에서 근원적으로 클릭된 것을 알리기 위한 값
 */
data class ListViewClickEvent(
    val viewHolder: RecyclerView.ViewHolder,
    val subListPosition: Int? = null
)
