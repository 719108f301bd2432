/*
 * Hosts the media editor screen: companion helpers pack a project, or a sample template id, into
 * intent extras, and onCreate reads them back to pick a fragment through FragmentProvider.
 * onCreate also subscribes to plugin frame errors, the view model's first initialized items and
 * its dialog events, and collects every subscription in one CompositeDisposable that onDestroy
 * disposes. Back press, pause and state restoration save the project through saveProjectOnExit and
 * post EventBus events that other screens react to. onResume reapplies the immersive system-UI
 * flags and refreshes the title from local push prefs.
 */
package com.quavetia.stuckyi.presentation.editor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.quavetia.stuckyi.common.view.ConfirmDialog
import androidx.fragment.app.Fragment
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.common.component.RecordAudioPermission
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.localpush.LocalPushPrefs
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectOnExit
import com.fendezo.vitacn.R
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BackPressHandler
import unnamed.BufferPool
import unnamed.BuildFlavor
import unnamed.CloseEvent
import unnamed.Defaults
import unnamed.DisposableUtils
import unnamed.FragmentProvider
import unnamed.FullscreenActivity
import unnamed.HomeTabEvent
import unnamed.RefreshEvent
import unnamed.EventBus
import unnamed.UserSession
import javax.inject.Inject

class MediaActivity : FullscreenActivity() {

    companion object {

        /**
         * Each nullable flag becomes an extra only when it is non-null, so onCreate's
         * getBooleanExtra default of false covers the missing ones.
         */
        fun launch(
                context: Context, project: Project, isNewProject: Boolean, errorMessage: String? = null,
                fromFacebook: Boolean? = null, fromStyleShortcut: Boolean? = null, fromStore: Boolean? = null,
                launcher: ActivityResultLauncher<Intent>? = null, fromScheme: Boolean? = null) {
            Intent(context, MediaActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("project", project)
                putExtra("isNewProject", isNewProject)
                errorMessage?.let { putExtra("errorMessage", it) }
                fromFacebook?.let {
                    putExtra("fromFacebook", it)
                    if (it) {
                        // The recents exclusion is added only when fromFacebook is true; a false
                        // value still puts the extra but adds no flag.
                        addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    }
                }
                fromStyleShortcut?.let { putExtra("fromStyleShortcut", it) }
                fromStore?.let { putExtra("fromStore", it) }
                fromScheme?.let { putExtra("fromScheme", it) }
                // launch() returns Unit, which is non-null, so when a launcher is given
                // startActivity is skipped. With a null launcher the elvis falls through and the
                // activity starts directly, with no result callback.
                launcher?.launch(this) ?: context.startActivity(this)
            }
        }

        /**
         * Puts no project extra; onCreate sees isSampleProject and builds the fragment from
         * templateId instead.
         */
        fun launchSample(context: Context, isSampleProject: Boolean, templateId: Long, launcher: ActivityResultLauncher<Intent>?) {
            Intent(context, MediaActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("isSampleProject", isSampleProject)
                putExtra("templateId", templateId)
                launcher?.launch(this) ?: context.startActivity(this)
            }
        }
    }

    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var productionPhaseBridge: FragmentProvider
    /**
     * Set once in onCreate from the fragment factory; onBackPressed asks it whether back may
     * proceed.
     */
    private var currentFragment: Fragment? = null
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    /**
     * Holds the EventBus, frame, item and dialog subscriptions made in onCreate; onDestroy
     * disposes them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Every finish() path, including the calls from onCreate and the RefreshEvent subscriber,
     * passes through here. With isAppTool the activity does not close until the dialog's positive
     * button calls super.finish().
     */
    override fun finish() {
        if (Defaults.shouldRefreshAd()) {
            doOnFinish()
        }
        if (BuildFlavor.isAppTool) {
            showFinishConfirmAlert()
        } else
            super.finish()
    }

    @Inject
    lateinit var permissionMediator: StoragePermissionManager

    /**
     * The negative button does nothing, so dismissing it leaves the activity running.
     */
    private fun showFinishConfirmAlert() {
        AlertDialog.Builder(this).apply {
            setTitle("종료하시겠습니까?")
            setNegativeButton("취소") { _, _ -> }
            setPositiveButton("종료") { _, _ -> super.finish() }
        }.show()
    }

    /**
     * The intent is never started; it only carries the refresh flag as the result data the caller
     * receives.
     */
    private fun doOnFinish() {
        Intent(this, MediaActivity::class.java).run {
            putExtra("KEY_EXTRA_REFRESH_AD", true)
            setResult(RESULT_OK, this)
        }
    }

    override fun onBackPressed() {
        val backPressHandler = currentFragment as? BackPressHandler
        // Only an explicit false from onBackPressed() blocks back. A null fragment, or one that is not
        // a BackPressHandler, lets it through.
        if (backPressHandler?.onBackPressed() != false) {
            // The project is saved and the events posted before super.onBackPressed(), which
            // finishes the activity through finish().
            mediaViewModel.saveProjectOnExit()
            EventBus.post(CloseEvent("main"))
            EventBus.post(RefreshEvent(null, false, true))
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback finishes this screen; when StoragePermissionManager invokes it is decided
        // there.
        permissionMediator.requestPermission(this, lifecycle, {
            finish()
        }, null)
        setContentView(R.layout.activity_media)
        overridePendingTransition(0, 0)

        // Restored from saved state: close the editor screens and finish
        if (savedInstanceState != null) {
            EventBus.post(CloseEvent("all"))
            mediaViewModel.saveProjectOnExit()
            finish()
        }
        val project = intent.getParcelableExtra("project") as Project?
        val isNewProject = savedInstanceState?.getBoolean("isNewProject", false) ?: intent.getBooleanExtra("isNewProject", false)
        val isSampleProject = intent.getBooleanExtra("isSampleProject", false)
        val fromFacebook = intent.getBooleanExtra("fromFacebook", false)
        if (fromFacebook) {
            // Only Facebook launches listen: any RefreshEvent, including the one onBackPressed
            // posts, finishes this screen.
            EventBus.observe(RefreshEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        finish()
                    }.also {
                        DisposableUtils.addDisposable(it, disposables)
                    }
        }
        // onSaveInstanceState never writes errorMessage, so after restoration this is the empty
        // default and no toast is shown.
        val errorMessage = savedInstanceState?.getString("errorMessage", "") ?: intent.getStringExtra("errorMessage")
        val fromStyleShortcut = savedInstanceState?.getBoolean("fromStyleShortcut", false) ?: intent.getBooleanExtra("fromStyleShortcut", false)
        val fromStore = savedInstanceState?.getBoolean("fromStore", false) ?: intent.getBooleanExtra("fromStore", false)
        val fromScheme = savedInstanceState?.getBoolean("fromScheme", false) ?: intent.getBooleanExtra("fromScheme", false)
        if (!isSampleProject) {
            if (project != null) {
                // Logs BLANK_IMPORT once if at least one item uses the blank image path, however
                // many do.
                if (project.items.any { it.path == PluginConfig.blankImagePath }) {
                    analyticsExecutor.logEvent(EventTracker.EventType.BLANK_IMPORT, AnalyticsParam(type = "project"))
                }
            } else {
                // Without a project there is nothing to edit, so the editor stack is closed and
                // onCreate returns before any subscriptions are made.
                EventBus.post(CloseEvent("all"))
                finish()
                return
            }
            currentFragment = productionPhaseBridge.createProjectFragment(supportFragmentManager, R.id.fragment_layout, project, isNewProject, fromStyleShortcut, fromFacebook, fromStore, fromScheme)
        } else {
            // A missing templateId yields 0L, which is passed to the factory unchanged.
            currentFragment = productionPhaseBridge.createFragmentById(supportFragmentManager, R.id.fragment_layout, intent.getLongExtra("templateId", 0L))
        }
        PluginConfig.frameSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // errorType 1001 shows the media_spec_error_desc string and 1000 the
                    // media_play_error_desc string; other values are ignored.
                    when (it.errorType) {
                        1001 -> {
                            Toast.makeText(applicationContext, getString(R.string.media_spec_error_desc), Toast.LENGTH_LONG).show()
                        }
                        1000 -> {
                            Toast.makeText(applicationContext, getString(R.string.media_play_error_desc), Toast.LENGTH_LONG).show()
                        }
                        else -> {
                        }
                    }
                }, {
                    it.printStackTrace()
                }).also {
                    DisposableUtils.addDisposable(it, disposables)
                }
        // firstOrError takes only the first emission, so the error toast appears at most once; if
        // the stream completes empty, the error branch just prints the stack trace.
        mediaViewModel.initializedItems.firstOrError().observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (!errorMessage.isNullOrEmpty()) {
                mediaViewModel.toastSubject.onNext(ToastDisplay(type = ToastDisplay.DisplayType.TOP, desc = errorMessage))
            }
        }, {
            it.printStackTrace()
        }).also {
            DisposableUtils.addDisposable(it, disposables)
        }
        // The editor's confirm dialogs (dialogEvent of the view model) are shown over this screen.
        mediaViewModel.dialogEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ConfirmDialog(it).show() }, { it.printStackTrace() })
                .also { DisposableUtils.addDisposable(it, disposables) }
    }

    override fun onDestroy() {
        // The safe calls and the false fallbacks let this run even if intent is null.
        val fromFacebook = intent?.getBooleanExtra("fromFacebook", false) ?: false
        val fromStore = intent?.getBooleanExtra("fromStore", false) ?: false
        if (!fromFacebook) {
            // Facebook launches post no tab event; others select STORE when launched from the
            // store and PROJECT otherwise.
            EventBus.post(HomeTabEvent(if (fromStore) HomeViewModel.HomeTab.STORE else HomeViewModel.HomeTab.PROJECT))
        }
        // Disposing first stops the subscribers from reacting while the activity is torn down and
        // buffers are released.
        disposables.dispose()
        BufferPool.releaseIdle()
        super.onDestroy()
    }

/**
 * The system bars reappear on user interaction, so each visibility change reapplies the immersive
 * flags.
 */
private val systemUiVisibilityListener = View.OnSystemUiVisibilityChangeListener {
    applyImmersiveMode()
}

override fun onPause() {
    super.onPause()
    // Saves only when playerHost is null or its rotation4 is 0; any other value skips the save on
    // pause.
    if ((mediaViewModel.playerHost?.rotation4 ?: 0) == 0) {
        mediaViewModel.saveProjectOnExit()
    }
}

override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    RecordAudioPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
}

override fun onResume() {
    super.onResume()
    // The listener is re-registered and the flags reapplied on every resume, since leaving the
    // screen can restore the bars.
    window.decorView.setOnSystemUiVisibilityChangeListener(systemUiVisibilityListener)
    applyImmersiveMode()
    // isShownNest is true only when a stored value other than 2 exists; a missing key returns the
    // default 2 and gives false.
    val isShownNest = LocalPushPrefs.getInt2(applicationContext, "pushNestDate", 2) != 2
    val pushProjectId = LocalPushPrefs.getString2(applicationContext, "pushProjectID", "")
    mediaViewModel.applyTitle(pushProjectId, isShownNest)
}

override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Takes the project from the view model, so unsaved edits survive; onCreate reads only
    // isNewProject back from this bundle.
    outState.putParcelable("project", mediaViewModel.project)
    outState.putBoolean("isNewProject", mediaViewModel.isNewProject)
}

override fun onStop() {
    super.onStop()
    // The font status save is scheduled only for a logged-in session.
    if (UserSession.getInstance().isLoggedIn()) {
        B612FontManager.scheduleStatusSave()
    }
}

// Hides the system bars and keeps the layout stable behind them
private fun applyImmersiveMode() {
    // Starting from the current flags keeps any already set. Each flag is ORed in only on API
    // levels that define it, and the layout flags are always added.
    var immersiveMode = window.decorView.systemUiVisibility
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        immersiveMode = immersiveMode or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        immersiveMode = immersiveMode or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        immersiveMode = immersiveMode or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    window.decorView.systemUiVisibility = immersiveMode or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
}
}
