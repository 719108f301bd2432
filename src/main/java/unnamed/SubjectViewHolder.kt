/*
 * A RecyclerView row that shows an expression group's category name, dimmed unless the group is
 * selected, and that emits itself through a subject when clicked.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendezo.vitacn.R

import kotlinx.android.synthetic.main.vh_text_expression_menu.view.tv_name

class SubjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each click emits this holder, so subscribers can look up its adapter position.
        itemView.clicks()
            .map { this }
            .subscribe(subject)
    }

    fun bind(expressionPack: ExpressionGroup) {
        itemView.tv_name.text = expressionPack.category.name
        // Selected groups draw at full opacity and the others at 0.4.
        if (expressionPack.isSelected) {
            itemView.tv_name.alpha = 1.0f
        } else {
            itemView.tv_name.alpha = 0.4f
        }
    }

    companion object {
        fun create(parent: ViewGroup): SubjectViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Passing attachToRoot false leaves adding the view to RecyclerView.
            val view = inflater.inflate(R.layout.vh_text_expression_menu, parent, false)
            return SubjectViewHolder(view)
        }
    }
}
