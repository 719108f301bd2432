/*
 * Shows one background-import cell in a RecyclerView list. bind() chooses between an image preview
 * with a delete button and an import prompt, depending on whether the item's BackgroundImport has
 * a non-empty file path. Selection only changes the selector mark and the label color. create()
 * inflates the layout and wires the taps: a tap anywhere on the cell emits this holder into
 * attachSubject, and a tap on the delete area emits it through deleteClicks.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_background_import.view.*

class BackgroundImportViewHolder2(itemView: View) : SubjectViewHolder2(itemView) {

    // Backs deleteClicks. As a PublishSubject, it passes a holder only to observers already
    // subscribed when the tap happens and replays nothing.
    private val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    // Emits this holder when its delete button is tapped
    val deleteClicks: Subject<RecyclerView.ViewHolder> get() = clicks

    override fun bind(item: BackgroundViewData, requestManager: RequestManager, selected: Boolean) {
        if (selected) {
            itemView.selector_iv.show()
            itemView.textView.setTextColor(Color.WHITE)
        } else {
            itemView.selector_iv.setInvisible()
            itemView.textView.setTextColor(ColorConstant.NOT_SELECTED_TEXT_COLOR)
        }
        // bind() expects the item's data to be a BackgroundImport; any other type makes this cast
        // throw ClassCastException.
        val backgroundImport = item.data as BackgroundImport

        if (backgroundImport.filePath.isNotEmpty()) {
            itemView.iv_import.setGone()
            requestManager.load(FileUri.getOrCreate(backgroundImport.filePath).uri).into(itemView.iv)
            itemView.deleteLayout.show()
        } else {
            itemView.iv_import.show()
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // item's image cannot arrive after the prompt is shown.
            requestManager.clear(itemView.iv)
            itemView.iv.setImageBitmap(null)
            itemView.deleteLayout.setGone()
        }
    }

    companion object {

        fun create(parent: ViewGroup): BackgroundImportViewHolder2 {
            val layoutInflater = LayoutInflater.from(parent.context)
            return BackgroundImportViewHolder2(layoutInflater.inflate(R.layout.vh_background_import, parent, false)).apply {
                itemView.clicks()
                    .map { this }
                    .subscribe(attachSubject)

                itemView.deleteLayout.clicks()
                    .map { this }
                    .subscribe(deleteClicks)
            }
        }
    }
}
