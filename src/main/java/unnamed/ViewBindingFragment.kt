package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge

/**
 * The clip editing (MEDIA_TRIM) sub menu: MediaSubMenuFragment's timeline, transform outline and
 * clip actions over the common editor layout. A menu item runs the base's clip action; the
 * edit-back button drops the clip selection and shows the menu of no clip again.
 */
class ViewBindingFragment : MediaSubMenuFragment<EditorBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): EditorBinding =
        EditorBinding.inflate(inflater, container, false)

    override fun createCommonBinding(view: View): TimelineEditorBinding = TimelineEditorBinding.bind(view)

    override fun onItemSelected(item: EditorMenuItem) = handleSubmenuClick(item)

    override fun popSubMenu() {
        (navigator as? MediaLayerNavigatorBridge)?.clearSelection()
        submenuViewModel.resetMenuType()
    }
}
