/*
 * Binds a MaskListItem to the views of vh_pip_mask_item and turns clicks on the row into emissions
 * of the holder itself on clickEvents. bind looks each view up by id on every call. The
 * unsupported-mask branch runs after the selection branch, so its title dimming overrides the
 * selection alpha.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * One mask button of the mask menu: icon, title and the selection mark. A mask the device does
 * not support is drawn dimmed.
 */
class PipMaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Because this is a PublishSubject, only clicks that arrive after something subscribes are
     * delivered. PipMaskAdapter subscribes its shared subject right after creating the holder.
     */
    val clickEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each click on the item emits this holder.
        itemView.clicks().observeOn(AndroidSchedulers.mainThread())
            .map(NotifyOnUnitFunction(this))
            .cast(RecyclerView.ViewHolder::class.java)
            .subscribe(clickEvents)
    }

    fun bind(item: MaskListItem, requestManager: RequestManager) {
        itemView.findViewById<TextView>(ViewIds.name_tv).text = item.title
        // Glide replaces any earlier request into the same ImageView, so a recycled row does not
        // end up showing the previous item's icon.
        requestManager.load(item.drawableRes).into(itemView.findViewById<ImageView>(ViewIds.thumbnailView))

        // Selected rows show the mark at full alpha. Unselected rows hide the mark and dim the
        // icon and title to 0.4.
        if (item.isSelected) {
            itemView.findViewById<ImageView>(ViewIds.selectView).show()
            itemView.findViewById<ImageView>(ViewIds.thumbnailView).alpha = 1.0f
            itemView.findViewById<TextView>(ViewIds.name_tv).alpha = 1.0f
        } else {
            itemView.findViewById<ImageView>(ViewIds.selectView).setGone()
            itemView.findViewById<ImageView>(ViewIds.thumbnailView).alpha = 0.4f
            itemView.findViewById<TextView>(ViewIds.name_tv).alpha = 0.4f
        }

        (item as? MaskListItem.MaskItem)?.let { mask ->
            if (mask.maskType.support()) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnailBackgroundView).alpha = 1.0f
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnailBackgroundView).alpha = 0.4f
                // This overrides the title alpha set above, so an unsupported mask's title is 0.2
                // whether or not it is selected.
                itemView.findViewById<TextView>(ViewIds.name_tv).alpha = 0.2f
            }
        }
    }

    object FACTORY {
        /**
         * The view is inflated with attach set to false because RecyclerView adds item views
         * itself.
         */
        fun create(parent: ViewGroup): PipMaskViewHolder =
            PipMaskViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_pip_mask_item, parent, false))
    }

    companion object {
        /**
         * The click mapper's step: a click on the row stands for its holder.
         */
        @JvmStatic
        fun passThrough(holder: PipMaskViewHolder, unit: Unit): PipMaskViewHolder = holder
    }
}
