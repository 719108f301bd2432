/*
 * Hosts a single TemplateTagFragment for one tag, built from the intent extras that the
 * companion's start method writes. start launches with CLEAR_TOP and SINGLE_TOP, so an existing
 * instance is reused through onNewIntent, where the fragment is swapped. On finish, the activity
 * returns an OK result flagging an ad refresh when an ad banner is loaded. That result reaches the
 * caller only if it launched through an ActivityResultLauncher.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.fendezo.vitacn.R
import unnamed.AdBannerManager
import unnamed.FullscreenActivity

class TemplateTagActivity : FullscreenActivity() {

    /**
     * setResult must come before super.finish or it would not be delivered; with no loaded ad no
     * result is set, so the caller gets RESULT_CANCELED.
     */
    override fun finish() {
        if (AdBannerManager.isAdLoaded()) {
            val intent = Intent(this, TemplateTagActivity::class.java)
            intent.putExtra("KEY_EXTRA_REFRESH_AD", true)

            setResult(RESULT_OK, intent)
        }

        super.finish()
        // No enter animation for the screen underneath; this one slides out to the right.
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_tag)
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
        val window = window
        installInsetsListener(window)

        // Missing extras fall back to -1, empty text, an empty id array and zero, so a bare intent
        // still builds a fragment.
        val tagId = intent.getLongExtra("KEY_TAG_ID", -1L)
        val title = intent.getStringExtra("KEY_TITLE") ?: ""
        val tagIds = intent.getLongArrayExtra("KEY_TEMPLATE_IDS") ?: longArrayOf()
        val totalUseCount = intent.getIntExtra("KEY_TOTAL_USE_COUNT", 0)
        val tagDesc = intent.getStringExtra("KEY_TAG_DESC") ?: ""
        val from = intent.getStringExtra("KEY_FROM") ?: ""

        // Uses the same tag string that onNewIntent passes to replace.
        addFragment(R.id.fragment_area, "TemplateTagFragment") {
            TemplateTagFragment.newInstance(
                tagId,
                title,
                tagIds,
                totalUseCount,
                tagDesc,
                from,
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A start() for another tag reaches this reused instance here: its fragment is replaced by
        // one built from the new extras, with the same fallbacks as in onCreate.
        intent ?: return
        // Updates getIntent so later reads see the new tag's extras rather than the launching
        // ones.
        setIntent(intent)
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_area,
                TemplateTagFragment.newInstance(
                    intent.getLongExtra("KEY_TAG_ID", -1L),
                    intent.getStringExtra("KEY_TITLE") ?: "",
                    intent.getLongArrayExtra("KEY_TEMPLATE_IDS") ?: longArrayOf(),
                    intent.getIntExtra("KEY_TOTAL_USE_COUNT", 0),
                    intent.getStringExtra("KEY_TAG_DESC") ?: "",
                    intent.getStringExtra("KEY_FROM") ?: "",
                ),
                "TemplateTagFragment",
            )
            .commit()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume rather than once in onCreate.
        hideSystemBars(window)
    }

    companion object TemplateTagNavigator {
        fun start(
            activity: Activity,
            tagId: Long,
            title: String,
            templateIds: List<Long>,
            totalUseCount: Int,
            tagDesc: String,
            from: String,
            resLauncher: ActivityResultLauncher<Intent>?,
        ) {
            val intent = Intent(activity, TemplateTagActivity::class.java)
            // CLEAR_TOP removes activities above an existing instance, and SINGLE_TOP hands the
            // intent to that instance through onNewIntent instead of creating a new one.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
            )

            // These keys must match the ones read in onCreate and onNewIntent.
            intent.putExtra("KEY_TAG_ID", tagId)
            intent.putExtra("KEY_TITLE", title)
            // Stored as a LongArray because onCreate and onNewIntent read it with
            // getLongArrayExtra.
            intent.putExtra("KEY_TEMPLATE_IDS", templateIds.toLongArray())
            intent.putExtra("KEY_TOTAL_USE_COUNT", totalUseCount)
            intent.putExtra("KEY_TAG_DESC", tagDesc)
            intent.putExtra("KEY_FROM", from)

            // Only the launcher path receives the ad-refresh result set in finish; startActivity
            // discards it.
            if (resLauncher != null) {
                resLauncher.launch(intent)
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
