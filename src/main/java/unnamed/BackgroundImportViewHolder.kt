/*
 * Binds one background entry to a RecyclerView row, picking the thumbnail source, delete control
 * and download or loading indicators from the entry's data type and import type. bind runs
 * bindContent and then bindDebugInfo. create inflates the row and routes its clicks into the
 * public subjects, so callers subscribe to selectSubject and deleteSubject to learn which holder
 * was tapped. Rows are recycled, so each branch sets the visibility of the views it governs
 * explicitly instead of relying on what the previous bind left.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_background_import.view.*

class BackgroundImportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  // Loaded once per holder and reused on every bind that shows a server image as loading.
  private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

  // Emits this holder on each tap of the whole row; the subscription is set up in create.
  val selectSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
  val deleteSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
  private val loadingSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

  fun bind(item: BackgroundViewData, requestManager: RequestManager, isSelected: Boolean, isDebugSelected: Boolean) {
    bindContent(item, requestManager, isSelected)
    bindDebugInfo(item, isDebugSelected)
  }

  // The selection flag only swaps the selector icon and the text colour; everything else depends
  // on whether data is a BackgroundImport.
  fun bindContent(item: BackgroundViewData, requestManager: RequestManager, isSelected: Boolean) {
    if (isSelected) {
      itemView.selector_iv.show()
      itemView.textView.setTextColor(Color.WHITE)
    } else {
      itemView.selector_iv.setInvisible()
      itemView.textView.setTextColor(ColorConstant.NOT_SELECTED_TEXT_COLOR)
    }
    itemView.textView.text = item.name
    val data = item.data
    if (data is BackgroundImport) {
      with(data) {
        // A local file is loaded only when a path exists, so an imported entry with an empty path
        // falls through to the placeholder branch.
        if (importType == BackgroundImport.ImportType.IMPORTED_IMAGE && filePath.isNotEmpty()) {
          itemView.iv_import.setGone()
          requestManager
            .load(FileUri.getOrCreate(filePath).uri)
            .into(itemView.iv)
        } else if (importType == BackgroundImport.ImportType.SERVER_IMAGE) {
          itemView.iv_import.setGone()
          requestManager
            .load(thumbnail)
            .into(itemView.iv)
        } else {
          // Placeholder case: the import icon shows, and the pending Glide request is cleared so a
          // recycled row cannot still display an earlier thumbnail.
          itemView.iv_import.show()
          requestManager.clear(itemView.iv)
          itemView.iv.setImageBitmap(null)
        }
        // Only user-imported images get the delete control.
        if (importType == BackgroundImport.ImportType.IMPORTED_IMAGE) {
          itemView.deleteLayout.show()
          itemView.deleteImg.show()
        } else {
          itemView.deleteImg.setGone()
          itemView.deleteLayout.setGone()
        }
        if (importType == BackgroundImport.ImportType.SERVER_IMAGE) {
          if (isDownloaded) {
            itemView.downloadLayout.setGone()
          } else {
            itemView.downloadLayout.show()
          }
          // Loading wins over the download button: a server image that is loading and not yet
          // downloaded still has downloadLayout hidden.
          if (isLoading) {
            itemView.downloadLayout.setGone()
            itemView.loadingLayout.show()
            itemView.loadingView.show()
            itemView.loadingView.startAnimation(loadingAnimation)
          } else {
            itemView.loadingLayout.setGone()
            itemView.loadingView.clearAnimation()
            itemView.loadingView.setGone()
          }
        } else {
          itemView.downloadLayout.setGone()
          itemView.loadingView.setGone()
          itemView.loadingLayout.setGone()
          itemView.loadingView.clearAnimation()
        }
      }
    } else {
      itemView.iv_import.setGone()
      itemView.downloadLayout.setGone()
      itemView.loadingView.setGone()
      itemView.loadingLayout.setGone()
      itemView.deleteLayout.setGone()
      // Any non-import data that is not a gradient is cast to BackgroundPattern, so another type
      // here throws ClassCastException.
      requestManager
        .load(when (data) {
          is BackgroundGradientColor -> data.thumbnailResId
          else -> (data as BackgroundPattern).thumbnailResId
        })
        .into(itemView.iv)
    }
  }

  fun bindDebugInfo(item: BackgroundViewData, isDebugSelected: Boolean) {
    // Making the stub visible inflates it on the first bind; on later binds the stub id no longer
    // resolves, and the safe call skips it.
    itemView.findViewById<ViewStub>(R.id.contents_id_stub)?.show()
    val data = item.data
    if (data is BackgroundImport && data.importType == BackgroundImport.ImportType.SERVER_IMAGE) {
      // The label joins id and version, so id 12 with version 3 shows "12_3".
      itemView.findViewById<TextView>(R.id.debug_id_tv).text = "${item.id}_${data.version}"
      if (isDebugSelected) {
        itemView.findViewById<ImageView>(R.id.debug_selector_layout).show()
      } else {
        itemView.findViewById<ImageView>(R.id.debug_selector_layout).setGone()
      }
    } else {
      itemView.findViewById<TextView>(R.id.debug_id_tv).text = ""
      itemView.findViewById<ImageView>(R.id.debug_selector_layout).setGone()
    }
  }

  companion object {
    fun create(parent: ViewGroup): BackgroundImportViewHolder {
      // attachToRoot is false because RecyclerView attaches the row itself.
      return LayoutInflater.from(parent.context).inflate(R.layout.vh_background_import, parent, false).run {
        val viewHolder = BackgroundImportViewHolder(this)
        // Item clicks feed selectSubject, delete button clicks feed deleteSubject
        viewHolder.itemView.clicks().map { viewHolder }.subscribe(viewHolder.selectSubject)
        viewHolder.itemView.deleteLayout.clicks().map { viewHolder }.subscribe(viewHolder.deleteSubject)
        viewHolder
      }
    }
  }
}
