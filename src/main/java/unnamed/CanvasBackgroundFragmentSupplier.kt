package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

internal object CanvasBackgroundFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        // Unlike the MEDIA_TRIM supplier, this one sets isFromTrimMenu to true.
        return SubMenuFragment.FACTORY.create(EditorMenuType.CANVAS_BACKGROUND, isFromTrimMenu = true)
    }
}
