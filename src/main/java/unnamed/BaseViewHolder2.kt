/*
 * Base RecyclerView holder that binds a typed list item with a Glide RequestManager and a played
 * flag, with optional cleanup on recycling.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

abstract class BaseViewHolder2<T : ListItemModel>(itemView: View): RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, requestManager: RequestManager, played: Boolean)

    open fun onRecycled() {}

}
