/*
 * Hosts the template list for one category in a fullscreen activity that slides in from the
 * bottom. `launch` puts the category id into the intent, `onCreate` passes it to the fragment, and
 * `finish` can send an ad-refresh flag back to the caller. That flag only arrives when the
 * activity was started through the optional result launcher.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.component.util.ComponentUtil
import unnamed.Defaults
import unnamed.FullscreenActivity

class TemplateListActivity : FullscreenActivity() {

    override fun finish() {

        // `setResult` has to run before `super.finish()` so that the caller receives the flag.
        // When no refresh is needed, no result is set.
        if (Defaults.shouldRefreshAd()) {
            val dataIntent = Intent(this, TemplateListActivity::class.java).apply {
                putExtra("KEY_EXTRA_REFRESH_AD", true)
            }
            setResult(Activity.RESULT_OK, dataIntent)
        }
        super.finish()
        // Runs after `finish` so the exit slide replaces the default close transition.
        overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_list)
        overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)

        installInsetsListener(window)

        // The tag "TemplateListFragment" is the key for the lookup. A missing "KEY_CATEGORY_ID"
        // extra becomes -1.
        ComponentUtil.addIfAbsent(supportFragmentManager, R.id.fl_fragment_area, "TemplateListFragment") {
            TemplateListFragment.newInstance(
                categoryId = intent.getIntExtra(
                    "KEY_CATEGORY_ID", -1
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only once in `onCreate`.
        hideSystemBars(window)
    }

    companion object {
        fun launch(activity: Activity, categoryId: Int, launcher: ActivityResultLauncher<Intent>?) {
            Intent(activity, TemplateListActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra("KEY_CATEGORY_ID", categoryId)
                // The caller sees the result from `finish` only when it passes a launcher; with
                // plain `startActivity` nothing is returned.
                if (launcher != null) {
                    launcher.launch(this)
                } else {
                    activity.startActivity(this)
                }

            }
        }
    }
}
