/*
 * Shows a child loader fragment inside a full-screen, transparent dialog anchored to the bottom.
 * newInstance puts the pip and bridge flags into arguments. onActivityCreated reads those flags,
 * taking saved state first, and adds the replace mode and pip effect from the current display. It
 * then finds or adds the matching child and sets the child's dismiss callback and timestamp.
 * setDisplay has to be called before onActivityCreated for the display to take effect. The display
 * is not saved, so a recreated dialog falls back to a default VideoLoaderDisplay unless setDisplay
 * is called again.
 */
package com.quavetia.stuckyi.presentation.loader

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import unnamed.BackPressHandler
import unnamed.BaseDialogFragment
import unnamed.MediaLoaderFragment as MediaLoaderBridgeFragment
import com.quavetia.stuckyi.presentation.loader.WidgetSolver as MediaLoaderFragment

class VideoLoaderDialog : BaseDialogFragment() {
    /**
     * Cleared by cleanUp when the view is destroyed.
     */
    val views = mutableMapOf<Int, View>()

    private var isPipMode = false
    private var replaceMode = false
    private var enableBridge = false
    private var currentFragment: Fragment? = null
    /**
     * Not written to the saved state, so only the flags read in onActivityCreated survive
     * recreation.
     */
    private var display: VideoLoaderDisplay = VideoLoaderDisplay()

    fun setDisplay(display: VideoLoaderDisplay) {
        this.display = display
    }

    /**
     * Returns true, consuming the key, only when back is released and the current child is a
     * BackPressHandler whose onBackPressed returns false. In every other case it returns false, so
     * the dialog's own back handling runs.
     */
    private fun handleBackKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            currentFragment?.let {
                if (it is BackPressHandler && !it.onBackPressed()) {
                    return true
                }
            }
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Saved state takes precedence over arguments, and false covers a dialog built without
        // newInstance.
        isPipMode = savedInstanceState?.getBoolean("isPipMode", false)
            ?: arguments?.getBoolean("isPipMode", false)
                    ?: false

        enableBridge = savedInstanceState?.getBoolean("enableBridge", false)
            ?: arguments?.getBoolean("enableBridge", false)
                    ?: false

        // Replace mode comes from the display alone and is not persisted.
        replaceMode = display.isReplaceMode

        val loaderMode =
            if (isPipMode) {
                MediaLoaderMode.Pip(
                    isReplaceMode = replaceMode,
                    enableBridge = enableBridge,
                    pipEffect = display.pipEffect
                )
            } else {
                MediaLoaderMode.Default(
                    isReplaceMode = replaceMode,
                    enableBridge = enableBridge
                )
            }

        // The child is looked up by tag first so that a recreated dialog reuses the restored
        // fragment instead of adding a second one. The dismiss callback is attached to either.
        if (loaderMode.isBridgeActive) {
            val tag = MediaLoaderBridgeFragment::class.java.simpleName
            var fragment = childFragmentManager.findFragmentByTag(tag) as? MediaLoaderBridgeFragment

            if (fragment == null) {
                fragment = MediaLoaderBridgeFragment.newInstance(mode = loaderMode)
                // commitNow runs the transaction at once, so the child is already added when its
                // callback and timestamp are set below.
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_layout, fragment, tag)
                    .setPrimaryNavigationFragment(fragment)
                    .commitNow()
            }
            // dismissAllowingStateLoss lets the child close the dialog even after the host has
            // saved its state.
            fragment.setNavigateCallback { dismissAllowingStateLoss() }
            // The display's timeline may be null, for example with the default display.
            fragment.videoLoaderViewModel.timestamp = display.timeline
            currentFragment = fragment
        } else {
            val tag = MediaLoaderFragment::class.java.simpleName
            var fragment = childFragmentManager.findFragmentByTag(tag) as? MediaLoaderFragment

            if (fragment == null) {
                fragment = MediaLoaderFragment.newInstance(mode = loaderMode)
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_layout, fragment, tag)
                    .setPrimaryNavigationFragment(fragment)
                    .commitNow()
            }
            // Same wiring as the bridge branch: the child closes the dialog through this callback.
            fragment.onDismissCallback = { dismissAllowingStateLoss() }
            fragment.videoLoaderViewModel.timestamp = display.timeline
            currentFragment = fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Every key event goes through handleBackKey, which only acts on the back key.
        dialog.setOnKeyListener { di, keyCode, event ->
            handleBackKey(di, keyCode, event)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_loader_dialog, container, false)

        dialog?.let { dialog ->
            dialog.window!!.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM or Gravity.LEFT
                dimAmount = 0f
            }
            dialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window!!.attributes.windowAnimations =
                R.style.SlideBottomDialogAnimation_200
        }

        return view
    }

    /**
     * Only the two flags are saved, and onActivityCreated restores them under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isPipMode", isPipMode)
        outState.putBoolean("enableBridge", enableBridge)
    }

    fun cleanUp() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cleanUp()
    }

    companion object {
        fun newInstance(pipMode: Boolean, bridgeEnabled: Boolean): VideoLoaderDialog {
           return VideoLoaderDialog().apply {
               arguments = Bundle().apply {
                   putBoolean("isPipMode", pipMode)
                   putBoolean("enableBridge", bridgeEnabled)
               }
               // Called before the dialog is created, so the no-title style is in place when
               // onCreateDialog runs.
               setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar)
           }
        }
    }
}
