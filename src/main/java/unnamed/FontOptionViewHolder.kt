/*
 * Recycler row for a text-font toolbar option. It shows the option's title and shows a highlight
 * layout only when the option is selected. Each tap on the row is republished as the holder
 * itself, so a listener can read the tapped position.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.ToolbarItem
import com.fendezo.vitacn.R

class FontOptionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * A PublishSubject delivers only taps that happen after a listener subscribes.
     */
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Subscribed once per holder at construction, so the same stream keeps working across
        // every later rebind of this view.
        itemView.clicks().map {
            this@FontOptionViewHolder
        }.subscribe(clicks)
    }

    fun bindItem(item: ToolbarItem) {
        with(itemView) {
            findViewById<TextView>(ViewIds.tv_menu).text = item.title
            // A selected option is fully opaque with its highlight shown; any other option is
            // dimmed to 40% alpha with the highlight hidden.
            if (item.isSelected) {
                findViewById<TextView>(ViewIds.tv_menu).alpha = 1F
                findViewById<RoundedConstraintLayout>(ViewIds.selectLayout).show()
            } else {
                findViewById<TextView>(ViewIds.tv_menu).alpha = 0.4F
                findViewById<RoundedConstraintLayout>(ViewIds.selectLayout).setInvisible()
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): FontOptionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // attaches item views itself.
            val view = inflater.inflate(R.layout.vh_text_font_optionmenu, parent, false)
            return FontOptionViewHolder(view)
        }
    }
}
