/*
 * Full-screen dialog that embeds the loader in R.id.fragment_layout. onActivityCreated first finds
 * or creates the loader, then sets its dismiss callback, then passes the timeline to the loader's
 * view model, in that order. onCreateView inflates the layout and stretches the window across the
 * screen without dimming.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.fendezo.vitacn.R

/**
 * Dialog that hosts a TemplateVideoLoaderFragment and dismisses itself when that loader's restore
 * callback fires.
 */
class VideoLoaderDialogFragment : BaseDialogFragment() {
    /**
     * A new VideoLoaderDisplay per dialog instance; only its timeline is read, in
     * onActivityCreated.
     */
    private var loadState = VideoLoaderDisplay()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reuse the loader fragment if it is already attached, otherwise add it
        val tag = TemplateVideoLoaderFragment::class.java.simpleName
        // After recreation the child manager restores the loader under the same class-name tag, so
        // looking it up first avoids adding a second copy.
        var fragment = childFragmentManager.findFragmentByTag(tag) as? TemplateVideoLoaderFragment
        if (fragment == null) {
            fragment = TemplateVideoLoaderFragment.newInstance().apply {
                // A newly created loader gets this callback here; one found by tag is given it
                // below.
                setPhotoMediaCallback {
                    // dismissAllowingStateLoss does not throw if the dialog's state was already
                    // saved.
                    this@VideoLoaderDialogFragment.dismissAllowingStateLoss()
                }
            }
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_layout, fragment, tag)
            // commitNow runs the transaction before returning, so the loader is added before the
            // calls below.
            transaction.setPrimaryNavigationFragment(fragment).commitNow()
        }
        // Runs for both the found and the new loader, so a restored loader, which lost its
        // callback lambda, still dismisses this dialog.
        fragment.setPhotoMediaCallback {
            this@VideoLoaderDialogFragment.dismissAllowingStateLoss()
        }
        fragment.videoLoaderViewModel.setTimeline(loadState.timeline)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_video_loader_dialog, container, false)

        // dialog is null when the fragment is not shown as a dialog, and then the window settings
        // are skipped.
        dialog?.apply {
            window!!.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                // Anchors the window at bottom left; dimAmount 0 leaves whatever is behind the
                // dialog undimmed.
                gravity = Gravity.BOTTOM or Gravity.LEFT
                dimAmount = 0f
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): VideoLoaderDialogFragment {
            return VideoLoaderDialogFragment().apply {
                arguments = Bundle()
                // Sets a no-title style with the fade animation theme; arguments start as an empty
                // bundle.
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FadeDialogAnimation_200)
            }
        }
    }
}
