package com.quavetia.stuckyi.presentation.store.seeall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.fendezo.vitacn.R
import unnamed.FullscreenActivity
import javax.inject.Inject

class StoreSeeAllActivity : FullscreenActivity() {
    @Inject
    lateinit var viewModel: StoreSeeAllViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_see_all)
        // When launched from a project, the transition chosen just below replaces this right-side
        // slide with a slide from the bottom.
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)

        val isFromProject = intent.getBooleanExtra("keyFromProject", false)
        if (isFromProject) {
            overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)
        } else {
            overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
        }

        val type: StoreItemType? = intent.getSerializableExtra("keyStoreType") as? StoreItemType
        // A group id of -1 means the extra was never set. With no group there is nothing to list,
        // so the activity closes before adding a fragment.
        val groupId: Long = intent.getLongExtra("keyGroupId", -1L)
        if (groupId == -1L) {
            finish()
            return
        }

        addFragment(R.id.fragment_area, "StoreSeeAllFragment") {
            StoreSeeAllFragment.newInstance(isFromProject, type, groupId)
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs only when the activity is closing, so it slides out to the right. A pause
        // caused by another screen on top keeps the default transition.
        if (isFinishing) {
            overridePendingTransition(0, R.anim.slide_to_right_200)
        }
    }

    override fun onResume() {
        super.onResume()
        installInsetsListener(window)
        hideSystemBars(window)
    }

    companion object {
        fun start(context: Context, groupId: Long, type: StoreItemType?, fromProject: Boolean) {
            val intent = Intent(context, StoreSeeAllActivity::class.java)
                .apply {
                    // If an instance already exists in the task, it and the activities above it
                    // are cleared and a new one opens on this intent instead of stacking another
                    // see-all screen. That instance is not reused: its fragment and view model
                    // hold the group it was opened with.
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    putExtra("keyGroupId", groupId)
                    putExtra("keyFromProject", fromProject)
                    // A null type is left out of the intent and is read back as null.
                    type?.let { putExtra("keyStoreType", it) }
                }
            context.startActivity(intent)
        }
    }
}
