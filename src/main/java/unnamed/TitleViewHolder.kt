/*
 * RecyclerView row holder showing a category title. Only SeeAllViewData rows show a see-all label,
 * and clicks on it push that row's category to clickSubject. Other rows get the label emptied and
 * made invisible. The companion factory inflates the row layout.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * PublishSubject: subscribers get only clicks made after they subscribe, and the one subject
     * lives across every rebind of this holder.
     */
    val clickSubject: Subject<CategoryModel> = PublishSubject.create()

    fun bind(viewData: TimedSelectableItem) {
        itemView.findViewById<TextView>(ViewIds.tv_category).text = viewData.title

        if(viewData is SeeAllViewData) {
            itemView.findViewById<TextView>(ViewIds.tv_see_all).text = itemView.resources.getString(R.string.store_main_see_all_btn)
            itemView.findViewById<TextView>(ViewIds.tv_see_all).show()
            // The listener is replaced on each bind, so a recycled holder emits only its latest
            // item's category.
            itemView.findViewById<TextView>(ViewIds.tv_see_all).setOnClickListener{
                clickSubject.onNext( (viewData as SeeAllViewData).category )
            }
        } else {
            itemView.findViewById<TextView>(ViewIds.tv_see_all).text = ""
            itemView.findViewById<TextView>(ViewIds.tv_see_all).setInvisible()
        }
    }

    companion object Factory2 {

        fun create(parent: ViewGroup): TitleViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView adds the view itself; parent supplies the
            // layout params.
            return TitleViewHolder(inflater.inflate(R.layout.vh_title_text, parent,false))
        }
    }
}
