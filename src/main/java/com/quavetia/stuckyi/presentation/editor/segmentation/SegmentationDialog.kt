/*
 * Full-screen dialog that hosts a SegmentationEditFragment in its child fragment manager and
 * closes when that fragment reports it is finished. The image path, crop flag and preview flag
 * must be set through the setters before the view is created, because onViewCreated passes them to
 * newInstance only when it builds a new fragment. setMedia is an alternative to setImagePath: it
 * takes the path from the clip and keeps the clip for callers to read back. Back key releases go
 * to the hosted fragment, which decides whether the key is consumed.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import unnamed.BackPressHandler
import unnamed.BaseDialogFragment
import unnamed.MediaCutoffDialogBinding

class SegmentationDialog : BaseDialogFragment() {

    private var imagePath = ""
    private var cropEnabled = false
    private var previewAllowed = false

    private var binding: MediaCutoffDialogBinding? = null

    private var childFragment: Fragment? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Back and outside touches cannot cancel the dialog, so the key listener below is the
            // only route for the back key.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnKeyListener { dialogInterface, keyCode, keyEvent ->
                onBackKey(dialogInterface, keyCode, keyEvent)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MediaCutoffDialogBinding.inflate(inflater, container, false)

        dialog?.let {
            // Stretches the window over the whole screen with no dimming behind it, so the hosted
            // fragment covers the full display.
            it.window!!.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                dimAmount = 0f
            }
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding once the view is gone, so the dialog does not hold the destroyed view
        // hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentManager = childFragmentManager
        val tag = SegmentationEditFragment::class.java.simpleName
        // Reuse an edit fragment already held by the fragment manager, otherwise add a new one
        var fragment: Fragment? = (fragmentManager.findFragmentByTag(tag) as? SegmentationEditFragment)?.apply {
            // A fragment that was found again still gets its finish callback, so that this dialog
            // instance is the one that gets dismissed.
            setFinishCallback {
                this@SegmentationDialog.dismissAllowingStateLoss()
            }
        }
        if (fragment == null) {
            // The 0 is passed through to newInstance as it stands; imagePath, cropEnabled and
            // previewAllowed are read here, so later calls to their setters do not reach a
            // fragment that already exists.
            fragment = SegmentationEditFragment.newInstance(imagePath, 0, cropEnabled, previewAllowed).apply {
                setFinishCallback {
                    this@SegmentationDialog.dismissAllowingStateLoss()
                }
            }
            val transaction = fragmentManager.beginTransaction()
            // Uses the class name as the tag, which lets findFragmentByTag above find the same
            // fragment when the view is created again.
            transaction.replace(R.id.fragment_layout, fragment, tag)
            transaction.show(fragment).commit()
        }
        // Stored so that onBackKey can forward back presses to whichever fragment, reused or new,
        // is shown.
        childFragment = fragment
    }

    fun setImagePath(path: String) {
        imagePath = path
    }

    /** The clip being cut out ([withoutImage]: a picture-in-picture clip, cut out of the video itself, not a picked image). */
    var mediaPlayInfo: com.quavetia.plugin.media.model.MediaPlayInfo? = null
        private set
    var withoutImage = false
        private set

    /** Cuts out [info]: its source file is the image the edit starts from. */
    fun setMedia(info: com.quavetia.plugin.media.model.MediaPlayInfo, withoutImage: Boolean) {
        mediaPlayInfo = info
        this.withoutImage = withoutImage
        // Overwrites any path given earlier through setImagePath, and a later setImagePath call
        // overwrites this one.
        imagePath = info.originalfilepath
    }

    fun setCropEnabled(cropEnabled: Boolean) {
        this.cropEnabled = cropEnabled
    }

    fun setPreviewAllowed(previewAllowed: Boolean) {
        this.previewAllowed = previewAllowed
    }

    /**
     * The back key is consumed only on its release, and only when the child's onBackPressed
     * returns false; the press itself, a release the child handled, and every other key return
     * false.
     */
    private fun onBackKey(dialogInterface: DialogInterface, keyCode : Int, keyEvent: KeyEvent) : Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                if ((childFragment as BackPressHandler).onBackPressed().not()) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Builds a dialog with no title bar and the fade animation style; the image and flags are
         * supplied afterwards through the setters.
         */
        fun create() : SegmentationDialog {
            return SegmentationDialog().apply {
                setStyle(STYLE_NO_TITLE, R.style.FadeDialogAnimation_200)
            }
        }
    }
}
