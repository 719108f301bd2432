/*
 * RecyclerView adapter for preset items that loads images through the given Glide RequestManager.
 * Clicks from every holder it creates go into one shared subject. An item whose text preset id
 * equals TextPresetViewItem.version gets the NONE view type and a WaveItemViewHolder. Any other
 * item gets PRESET and a DownloadItemViewHolder, and only that holder type is bound to data.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

class PresetAdapter(private val requestManager: RequestManager) :
    BaseListAdapter<ElementContract, RecyclerView.ViewHolder>() {
    val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    enum class ViewType {
        PRESET, NONE
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 when no list is set or the entry at that position is null.
        return currentList?.get(position)?.id ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        return currentList?.get(position)?.let { item ->
            val preset = (item as? StickerViewItem2)?.data as? TextPresetViewItem
            val viewType = if (preset?.id == TextPresetViewItem.version) {
                ViewType.NONE
            } else {
                ViewType.PRESET
            }
            viewType.ordinal
        } ?: super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        currentList?.get(position)?.let { item ->
            val preset = (item as? StickerViewItem2)?.data as? TextPresetViewItem
            // Wave holders and items that are not text presets get no bind call, so they keep
            // whatever their holder shows.
            if (preset != null && holder is DownloadItemViewHolder) {
                holder.bind(preset, requestManager)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.NONE.ordinal) {
            WaveItemViewHolder.create(parent).also {
                // Each new holder's click stream is subscribed into the shared subject, so one
                // subscriber to subject hears clicks from every row of both types.
                it.clickRelay.subscribe(subject)
            }
        } else {
            DownloadItemViewHolder.create(parent).also {
                it.clickSubject.subscribe(subject)
            }
        }
    }
}
