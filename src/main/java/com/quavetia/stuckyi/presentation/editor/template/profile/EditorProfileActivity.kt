/*
 * Hosts the template profile fragment for one creator, reading the user seq, nickname and
 * thumbnail that start puts into the intent. start uses CLEAR_TOP and SINGLE_TOP so that an
 * existing instance receives onNewIntent, where an optional position is passed to the view model.
 * The injected view model comes from this activity's ViewModel store, the same store the fragment
 * module reads, so the activity and fragment share it.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fendezo.vitacn.R
import unnamed.FullscreenActivity
import javax.inject.Inject

class EditorProfileActivity : FullscreenActivity() {

    @Inject
    lateinit var editorProfileViewModel: TemplateProfileViewModel

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_profile)
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
        installInsetsListener(window)
        // A missing seq becomes -1, and a missing nickname becomes a placeholder string resource.
        val userSeq = intent.getIntExtra("keyUserSeq", -1)
        val nickname = intent.getStringExtra("keyNickname")
        val thumbnail = intent.getStringExtra("keyThumbnail")
        addFragment(R.id.fragment_area, "EditorProfileFragment") {
            EditorTemplateProfileFragment.create(
                userSeq,
                nickname ?: getString(R.string.template_nickname_none_title),
                thumbnail ?: ""
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        overridePendingTransition(0, R.anim.slide_to_right_200)

        intent?.extras?.let {
            // The key exists only when start was given a non-null position; for example, position
            // 3 leads to updateIndex(3).
            if (it.containsKey("keyPosition")) {
                editorProfileViewModel.updateIndex(it.getInt("keyPosition"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // System bars are hidden again on every resume.
        hideSystemBars(window)
    }

    companion object {
        fun start(
            context: Context,
            userSeq: Int,
            nickname: String,
            thumbnail: String,
            position: Int? = null
        ) {
            Intent(context, EditorProfileActivity::class.java).let {
                it.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                it.putExtra("keyUserSeq", userSeq)
                it.putExtra("keyNickname", nickname)
                it.putExtra("keyThumbnail", thumbnail)
                position?.run { it.putExtra("keyPosition", this) }
                context.startActivity(it)
            }

        }
    }
}
