/*
 * Puts one optional ad view into a list row. create inflates the row without attaching it to the
 * parent. bindAd moves the model's ad view into the container, or collapses the container when
 * there is no view or when moving it throws.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show

internal class AdViewHolder(private val binding: AdBinding) : BaseViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup) = AdViewHolder(AdBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    fun bindAd(adModel: TemplateListItem.TemplateListAdModel) {
        adModel.adView?.let {
            binding.llAdContainer.show()
            try {
                binding.llAdContainer.apply {
                    removeAllViews()
                    (it.parent as? ViewGroup)?.removeAllViews()
                    addView(it)
                }
            } catch (t: Throwable) {
                binding.llAdContainer.setGone()
                t.printStackTrace()
            }
        } ?: binding.llAdContainer.setGone()
    }

    /**
     * Shows or hides the whole ad row (the adapter hides it before binding an item).
     */
    fun setVisible(visible: Boolean) {
        itemView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
