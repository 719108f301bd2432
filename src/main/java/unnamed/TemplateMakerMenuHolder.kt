/*
 * Displays one entry of a template-maker menu, either a text item or a video item, and exposes its
 * clicks as Rx subjects. Construction routes clicks on the whole row into itemClicks and clicks on
 * the mute button into muteClicks. Both emit this holder so a subscriber can find its position.
 * bind colours the row by selection, then either shows text or loads a video thumbnail with Glide,
 * and hides or shows the mute button.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Priority
import com.jakewharton.rxbinding3.view.clicks

class TemplateMakerMenuHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * A PublishSubject delivers only clicks made after a subscriber attaches. Earlier clicks are
     * lost.
     */
    val itemClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val muteClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        itemView.clicks()
            .map { this }
            .subscribe(itemClicks)

        itemView.findViewById<ImageView>(ViewIds.btn_mute)
            .clicks()
            .map { this }
            .subscribe(muteClicks)
    }

    fun bind(item: BackgroundItem, requestManager: RequestManager) = with(itemView) {
        // Selected rows are green and all others dark grey.
        setBackgroundColor(if (item.selected) Color.GREEN else Color.DKGRAY)

        when (item) {
            is BackgroundItem.TextItem -> {
                // Cancels any Glide load still pending for this recycled view, so an earlier video
                // thumbnail cannot land on a text item.
                requestManager.clear(findViewById<ImageView>(ViewIds.imgView))
                findViewById<ImageView>(ViewIds.imgView).setImageURI(null)
                findViewById<TextView>(ViewIds.textView).text = item.text
                findViewById<TextView>(ViewIds.orderTextView).text = item.order.toString()
                // Text items have nothing to mute, so the button takes no space.
                findViewById<ImageView>(ViewIds.btn_mute).setGone()
            }
            is BackgroundItem.VideoItem2 -> {
                // Thumbnails load at low priority and are center-cropped to fill the image view.
                requestManager
                        .load(FileUri.getOrCreate(item.path).uri)
                        .apply(RequestOptions()
                                .priority(Priority.LOW)
                                .centerCrop())
                        .into(findViewById<ImageView>(ViewIds.imgView))
                findViewById<TextView>(ViewIds.orderTextView).text = item.order.toString()
                // Clears any label left from a text item that this recycled view showed before.
                findViewById<TextView>(ViewIds.textView).text = ""

                // Shown again because a recycled view may have hidden it for a text item.
                findViewById<ImageView>(ViewIds.btn_mute).show()
                // The button's background marks the mute state: red when muted, dark grey when
                // not.
                if (item.muted) {
                    findViewById<ImageView>(ViewIds.btn_mute).setBackgroundColor(Color.RED)
                } else {
                    findViewById<ImageView>(ViewIds.btn_mute).setBackgroundColor(Color.DKGRAY)
                }
            }
        }

        // Makes bind return Unit instead of the value of the when expression.
        Unit
    }

    companion object {
        fun create(parent: ViewGroup): TemplateMakerMenuHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_template_maker_menu, parent, false)
            return TemplateMakerMenuHolder(view)
        }
    }
}
