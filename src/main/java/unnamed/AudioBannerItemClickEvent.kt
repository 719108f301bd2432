/*
 * Event holding a clicked view holder and an optional sub-list position.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

data class AudioBannerItemClickEvent(
    val viewHolder: RecyclerView.ViewHolder,
    val subListPosition: Int?)
