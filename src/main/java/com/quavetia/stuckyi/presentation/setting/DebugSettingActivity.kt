/*
 * Shows DebugSettingFragment as the whole content of a fullscreen activity and passes on the
 * optional fromMedia extra. Each time the activity resumes, it installs the inset listener again
 * and hides the system bars.
 */
package com.quavetia.stuckyi.presentation.setting

import android.os.Bundle
import unnamed.FullscreenActivity

class DebugSettingActivity : FullscreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extras bundle and a missing key both give false.
        val fromMedia: Boolean = intent.extras?.getBoolean("fromMedia", false) ?: false

        showFragment(
            android.R.id.content,
            DebugSettingFragment.TAG
        ) {
            DebugSettingFragment.newInstance(
                fromMedia = fromMedia
            )
        }
    }

    override fun onResume() {
        super.onResume()

        installInsetsListener(window)
        hideSystemBars(window)
    }
}
