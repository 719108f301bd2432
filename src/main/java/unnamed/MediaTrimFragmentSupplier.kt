/*
 * Supplies a sub-menu fragment for the media trim menu, built without passing isFromTrimMenu.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

internal object MediaTrimFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return SubMenuFragment.FACTORY.create(EditorMenuType.MEDIA_TRIM)
    }
}
