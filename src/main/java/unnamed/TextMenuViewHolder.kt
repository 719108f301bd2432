/*
 * Binds one text menu row. A store entry shows only an image button, and any other entry shows its
 * label with selection and new markers. Each click on the row is emitted as this holder through
 * clickSubject.
 */
package unnamed

import android.view.LayoutInflater
import com.quavetia.stuckyi.extension.show
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_text_menu.view.*
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class TextMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Subscribers get this holder on every click of its item view, so a single subscription serves
     * every item the holder is later bound to.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // itemView 이벤트를 이 ViewHolder로 바꿔 clickSubject에 전달
        itemView.clicks().map { this }.subscribe(clickSubject)
    }

    fun bind(item: TextMenuItem) {
        // Each branch sets every view it toggles, because a recycled holder keeps the state of the
        // item it last showed.
        when (item) {
            is TextMenuItem.StoreMenuItem -> {
                itemView.category_layout.setGone()
                itemView.image_btn.show()
                itemView.image_btn.setImageResource(R.drawable.btn_common_tab_store_b)
            }
            else -> {
                itemView.category_layout.show()
                itemView.image_btn.setGone()
                itemView.tv_name.text = item.label
                if (item.isSelected) {
                    itemView.view_select.show()
                    itemView.tv_name.alpha = 1f
                } else {
                    // Unselected rows dim the label to 40% opacity and hide the marker with
                    // setInvisible rather than setGone.
                    itemView.view_select.setInvisible()
                    itemView.tv_name.alpha = 0.4f
                }

                if (item.isNew) {
                    itemView.view_new.show()
                } else {
                    itemView.view_new.setInvisible()
                }
            }
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot false, because RecyclerView attaches item views itself.
         */
        fun create(parent: ViewGroup): TextMenuViewHolder {
            return TextMenuViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_text_menu, parent, false))
        }
    }
}
