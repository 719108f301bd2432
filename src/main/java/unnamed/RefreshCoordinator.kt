/*
 * Holds one row of a layer list in a RecyclerView. create inflates the row, and the init block
 * sends every click on the row into subject. bind then fills the row from a LayerItem, showing
 * either a thumbnail or a "none" placeholder. It also switches the selection frame and the alpha
 * values.
 */
package unnamed

import android.view.LayoutInflater
import com.quavetia.stuckyi.extension.setInvisible
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_effect_layer.view.*
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class RefreshCoordinator(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A PublishSubject only passes clicks to observers that are already subscribed, so any click
     * made before a subscription is lost.
     */
    val subject: Subject<RecyclerView.ViewHolder> =
        PublishSubject.create()

    init {
        // Every click on the item emits this holder
        itemView.clicks().map { this }.subscribe(subject)
    }

    fun bind(item: LayerItem, requestManager: RequestManager, isSelected: Boolean) {
        itemView.run {
            name_tv.text = item.title

            // All hides the thumbnail and shows the placeholder. Effect and Pip both load their
            // file into the thumbnail with Glide and hide the placeholder.
            when (item) {
                is LayerItem.All -> {
                    thumb_iv.setInvisible()
                    layout_none.show()
                }
                is LayerItem.Effect -> {
                    requestManager
                        .load(FileUri.getOrCreate(item.file).uri)
                        .centerCrop()
                        .into(thumb_iv)
                    thumb_iv.show()
                    layout_none.setInvisible()
                }
                is LayerItem.Pip -> {
                    requestManager
                        .load(FileUri.getOrCreate(item.file).uri)
                        .centerCrop()
                        .into(thumb_iv)
                    thumb_iv.show()
                    layout_none.setInvisible()
                }
            }

            // Only the label and the placeholder icon fade, from 0.8 or 1 down to 0.4, when the
            // row is not selected. The thumbnail stays at 1 either way.
            if (isSelected) {
                selector_layout.show()
                name_tv.alpha = 0.8f
                thumb_iv.alpha = 1f
                iv_none.alpha = 1f
            } else {
                selector_layout.setInvisible()
                name_tv.alpha = 0.4f
                thumb_iv.alpha = 1f
                iv_none.alpha = 0.4f
            }
        }
    }

    companion object {
        /**
         * The row is inflated with attachToRoot set to false because RecyclerView attaches each
         * holder's view itself.
         */
        fun create(parent: ViewGroup) =
            RefreshCoordinator(
                LayoutInflater.from(parent.context).inflate(R.layout
                    .vh_effect_layer, parent, false)
            )
    }
}
