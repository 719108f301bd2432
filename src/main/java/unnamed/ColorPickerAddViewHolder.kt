/*
 * A list row inflated from vh_color_picker_add that carries no item data and exists to report
 * taps. The factory wires clicks on the whole row into attachSubject, and bind leaves the view
 * untouched.
 */
package unnamed

import android.view.LayoutInflater
import com.jakewharton.rxbinding3.view.clicks
import java.util.concurrent.TimeUnit
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R

class ColorPickerAddViewHolder(itemView: View) : SubjectViewHolder2(itemView) {

    companion object Factory2 {
        fun create(parent: ViewGroup): ColorPickerAddViewHolder =
            ColorPickerAddViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_color_picker_add, parent, false),
            ).apply {
                // Each throttled click emits this holder
                itemView.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .map { this }
                    .subscribe(attachSubject)
            }
    }

    /**
     * Intentionally empty, so every bound item shows the same fixed layout.
     */
    override fun bind(
        item: BackgroundViewData,
        requestManager: RequestManager,
        flag: Boolean,
    ) {

    }
}
