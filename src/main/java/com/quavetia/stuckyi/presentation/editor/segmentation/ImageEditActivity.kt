/*
 * Hosts one image segmentation fragment on a fullscreen screen opened for a result. start() puts a
 * file path and a crop flag into the intent, onCreate reads them back to build and add the
 * fragment, and onResume installs a listener that hides the system bars again whenever they
 * reappear. Back presses go to the fragment first.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import unnamed.BackPressHandler
import unnamed.FullscreenActivity
import unnamed.ImageEditActivityBinding

class ImageEditActivity : FullscreenActivity() {
    private lateinit var binding: ImageEditActivityBinding

    private var fragment: Fragment? = null

    companion object {
        fun start(fragment: Fragment, filePath: String, needToCrop: Boolean) {
            val intent = Intent(fragment.context, ImageEditActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task instead
                // of stacking a second one, and clears any activities above it.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra("keyFilePath", filePath)
                putExtra("KEY_NEED_TO_CROP", needToCrop)
            }

            // Started from the fragment with request code 100, so the result is delivered to that
            // fragment's onActivityResult.
            fragment.startActivityForResult(intent, 100)
        }
    }

    private val uiVisibilityListener =
        View.OnSystemUiVisibilityChangeListener { onSystemUiVisibilityChange(it) }

    private fun hideSystemUi() {
        // Immersive sticky mode hides the status and navigation bars, and bars revealed by a swipe
        // hide again on their own.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }


    private fun onSystemUiVisibilityChange(visibility: Int) {
        hideSystemUi()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }

    override fun onBackPressed() {
        // The != false test lets the default back handling run when the fragment is null, is not a
        // BackPressHandler, or returns true; only a false return consumes the press.
        if ((fragment as? BackPressHandler)?.onBackPressed() != false) {
            super.onBackPressed()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageEditActivityBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)

        overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)

        // A missing path extra becomes an empty string, and the crop flag is passed on as
        // isFromCamera, defaulting to false.
        fragment = ImageSegFragment.newInstance(
            intent.getStringExtra("keyFilePath") ?: "",
            isFromCamera = intent.getBooleanExtra("KEY_NEED_TO_CROP", false)
        )
        addFragment(
            R.id.fragment_area,
            "ImageSegFragment"
        ) { fragment as ImageSegFragment }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume, so the listener is in place whenever the screen is visible;
        // each registration replaces the previous one.
        window.decorView.setOnSystemUiVisibilityChangeListener(uiVisibilityListener)
        hideSystemUi()
    }
}
