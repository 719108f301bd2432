/*
 * Shows one text preset row: bind stores the item and sets the download badge, loading spinner and
 * thumbnail from its flags, and every click on the row is forwarded on clickSubject as this
 * holder. Before forwarding, a click on an item that is not hidden, downloading, selected or
 * downloaded marks it downloading and shows the spinner straight away. Clicks before the first
 * bind are still emitted but change nothing.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class DownloadItemViewHolder(private val binding: ItemTextPresetBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first bind; the click pipeline reads it on every click.
     */
    private var currentItem: TextPresetViewItem? = null

    /**
     * Hot subject: subscribers receive only clicks made after they subscribe.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * One animation instance per holder, shared by the click path and bind.
     */
    private val rotateAnimation: Animation =
        AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        binding.root.clicks()
            .doOnNext {
                // Start loading only for an item that is neither loading nor already done
                currentItem?.let { item ->
                    if (!item.isHidden && !item.isDownloading && !item.isSelected && !item.isDownloaded) {
                        // The item is marked loading before the spinner shows, so a repeat click
                        // on the same item never starts loading again.
                        item.isDownloading = true
                        binding.layoutLoading.show()
                        binding.loadingView.show()
                        binding.loadingView.startAnimation(rotateAnimation)
                        binding.layoutDownload.setInvisible()
                    }
                }
            }
            .map {
                // Emits the holder itself rather than the click event.
                this@DownloadItemViewHolder
            }
            .subscribe(clickSubject)
    }

    fun bind(item: TextPresetViewItem, requestManager: RequestManager) {
        currentItem = item
        // The badge is gone for selected or downloaded items and shown otherwise.
        if (item.isSelected || item.isDownloaded) {
            binding.layoutDownload.setGone()
        } else {
            binding.layoutDownload.show()
        }

        // Runs after the badge step, so a downloading item that is not downloaded ends with the
        // badge invisible rather than shown.
        if (item.isHidden || item.isDownloading) {
            binding.layoutLoading.show()
            binding.loadingView.show()
            binding.loadingView.startAnimation(rotateAnimation)
            binding.layoutDownload.setInvisible()
        } else {
            binding.layoutLoading.setGone()
            binding.loadingView.clearAnimation()
            binding.loadingView.setGone()
        }
        // The thumbnail comes from the URI built from the item's title.
        requestManager.load(FileUri.getOrCreate(item.title).uri).into(binding.thumbnailView)
    }

    companion object Factory {
        fun create(parent: ViewGroup): DownloadItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemTextPresetBinding.inflate(inflater, parent, false)
            return DownloadItemViewHolder(binding)
        }
    }
}
