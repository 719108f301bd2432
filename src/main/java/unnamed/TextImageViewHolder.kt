/*
 * A list row that shows a background text option. It inflates its layout, loads the thumbnail
 * through the given RequestManager, toggles a loading overlay with a rotating animation, and shows
 * or hides a selection icon. Each click on the row is forwarded through clicks as this holder. The
 * holder also listens to its own view's attach state so the animation is cleared when the view
 * leaves the window.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.fendezo.vitacn.R

class TextImageViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView),
    View.OnAttachStateChangeListener {
    companion object FACTORY {
        fun create(parent: ViewGroup): TextImageViewHolder {
            return TextImageViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.vh_text_image, parent, false)
            )
        }
    }
    /**
     * One Animation per holder, which is started and cleared only on loading_image.
     */
    private val loadingAnimation: Animation =
        AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // This registration lets onViewDetachedFromWindow stop the spinner.
        itemView.addOnAttachStateChangeListener(this)

        // clicks emits this holder on each click.
        itemView.clicks()
           .map { this }
           .subscribe(clicks)
    }

    /**
     * Only BackgroundOptionItem changes any views; other TextOptionItem kinds leave the row as it
     * was last bound.
     */
    fun bind(item: TextOptionItem, requestManager: RequestManager) {
        when (item) {
            // Show bg image
            is TextOptionItem.BackgroundOptionItem -> {
                requestManager
                    .load(item.thumbnailPath)
                    .into(itemView.findViewById<ImageView>(ViewIds.bgView))
                // While loading, the overlay and spinner are shown and the rotation starts.
                // Otherwise both are hidden and the rotation is cleared, so a reused holder does
                // not keep spinning.
                if (item.isLoading) {
                    itemView.findViewById<View>(ViewIds.loading_bg).show()
                    itemView.findViewById<ImageView>(ViewIds.loading_image).show()
                    itemView.findViewById<ImageView>(ViewIds.loading_image).startAnimation(loadingAnimation)
                } else {
                    itemView.findViewById<View>(ViewIds.loading_bg).setGone()
                    itemView.findViewById<ImageView>(ViewIds.loading_image).setGone()
                    itemView.findViewById<ImageView>(ViewIds.loading_image).clearAnimation()
                }

                // Show/hide checkbox
                if (item.checked) {
                    itemView.findViewById<ImageView>(ViewIds.iv_select).show()
                } else {
                    itemView.findViewById<ImageView>(ViewIds.iv_select).setInvisible()
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Re-attaching does not restart this animation. It starts again only on the next bind of
        // an item whose isLoading is true.
        itemView.findViewById<ImageView>(ViewIds.loading_image).clearAnimation()
    }

    override fun onViewAttachedToWindow(view: View) {
    }
}
