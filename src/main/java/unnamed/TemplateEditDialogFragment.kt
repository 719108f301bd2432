/*
 * Shows a full-screen, undimmed dialog that hosts a TemplateVideoLoaderFragment as its child. The
 * template view model's isExporting flag is true from onCreate until onDismiss. The child is
 * looked up by tag first, so after recreation the restored loader is reused instead of a second
 * one being added. Either way, the loader receives this dialog's timeline and a dismiss action:
 * dismissCallback if set, otherwise dismissing this dialog.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.fendezo.vitacn.R
import javax.inject.Inject

class TemplateEditDialogFragment : BaseDialogFragment() {
    /**
     * Each dialog instance gets its own VideoLoaderDisplay, whose timeline is handed to the loader
     * on every onActivityCreated.
     */
    private var loadingState = VideoLoaderDisplay()

    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel
    var dismissCallback: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val tag = TemplateVideoLoaderFragment::class.java.simpleName
        // Reuse the attached loader fragment, otherwise create and attach a new one
        val loaderFragment = childFragmentManager.findFragmentByTag(tag) as? TemplateVideoLoaderFragment
            ?: TemplateVideoLoaderFragment.newInstance().apply {
                // The callback is read only when a new loader is created; setting dismissCallback
                // later does not reach an existing loader.
                setPhotoMediaCallback(this@TemplateEditDialogFragment.dismissCallback
                    ?: { this@TemplateEditDialogFragment.dismissAllowingStateLoss() })
            }.also {
                // commitNow attaches the child synchronously, so its view model can be used on the
                // next statement.
                childFragmentManager.beginTransaction()
                    .apply { replace(R.id.fragment_layout, it, tag) }
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        // Runs for both the reused and the newly created loader.
        loaderFragment.videoLoaderViewModel.apply {
            setTimeline(loadingState.timeline)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so templateEditViewModel must already be injected here, or
        // lateinit access throws.
        templateEditViewModel.isExporting.set(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_video_loader_dialog, container, false).also {
        // Full-screen window anchored bottom-left, without dimming
        dialog?.run {
            // The existing window attributes are changed in place.
            window!!.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                // With both sizes MATCH_PARENT, this gravity matters only if the window ends up
                // smaller than the screen.
                gravity = Gravity.BOTTOM or Gravity.LEFT

                dimAmount = 0f
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        templateEditViewModel.isExporting.set(false)

        // Cleared so the dialog stops holding the caller's lambda after dismissal.
        dismissCallback = null

        super.onDismiss(dialog)
    }

    companion object {
        /**
         * The arguments bundle is empty, and the style removes the title and uses the no-title-bar
         * theme.
         */
        fun newInstance() = TemplateEditDialogFragment().apply {
            val args = Bundle()
            arguments = args

            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar)
        }
    }
}
