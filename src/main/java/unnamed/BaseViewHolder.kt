/*
 * Abstract RecyclerView holder that other holders extend, passing their item view.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
