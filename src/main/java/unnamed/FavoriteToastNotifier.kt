/*
 * Shows a message as a top toast for 2000 ms, with the favorite background color and white text,
 * by pushing a ToastDisplay onto the edit view model's toast subject.
 */
package unnamed

import android.graphics.Color
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.presentation.toast.ToastDisplay

internal class FavoriteToastNotifier(private val fragment: FavoriteProjectFragment) : (String) -> Unit {
    override fun invoke(it: String) {
        fragment.editViewModel.toastSubject.onNext(ToastDisplay(
            show = true,
            type = ToastDisplay.DisplayType.TOP,
            desc = it,
            displayMills = 2000L,
            background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
            textColor = Color.WHITE,
        ))
    }
}
