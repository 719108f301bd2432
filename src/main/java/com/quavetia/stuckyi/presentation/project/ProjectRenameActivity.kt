/*
 * Shows a screen that slides up from the bottom to rename either a user project or a template
 * title, picked by a boolean extra that the two start helpers set. onCreate reads the extras and
 * closes the screen if the id for its mode is empty. It then loads the current name into the field
 * through the view model and wires Enter, the OK button, the clear control and the close button.
 * The OK button's alpha is also its enabled state: afterTextChanged sets it and the click filter
 * reads it. Every Rx subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.quavetia.stuckyi.presentation.project

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_project_rename.*
import unnamed.AnalyticsDispatcher
import unnamed.DisposableUtils
import unnamed.EventTracker
import unnamed.FullscreenActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.schedulers.Schedulers

/**
 * The activity is its own TextWatcher so that text changes drive the OK button; only
 * afterTextChanged has a body.
 */
class ProjectRenameActivity : FullscreenActivity(), TextWatcher {
    companion object {
        private const val renameProjectKey = "renameProject"
        private const val projectIdKey = "projectId"
        private const val templateMetaIdKey = "templateMetaId"

        fun getProjectIdKey(): String {
            return projectIdKey
        }

        fun getRenameProjectKey(): String {
            return renameProjectKey
        }

        fun getTemplateMetaIdKey(): String {
            return templateMetaIdKey
        }

        /**
         * Project mode. With FLAG_ACTIVITY_CLEAR_TOP, if an instance is already in the task, the
         * activities above it are closed.
         */
        fun startForProject(activity: Activity, projectId: String) {
            val intent = Intent(activity, ProjectRenameActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(getRenameProjectKey(), true)
            intent.putExtra(getProjectIdKey(), projectId)
            activity.startActivity(intent)
        }

        /**
         * Template mode: the flag is false, so onCreate reads templateMetaId and projectId stays
         * empty.
         */
        fun startForTemplate(activity: Activity, templateMetaId: String) {
            val intent = Intent(activity, ProjectRenameActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(getRenameProjectKey(), false)
            intent.putExtra(getTemplateMetaIdKey(), templateMetaId)
            activity.startActivity(intent)
        }
    }

    @Inject
    lateinit var projectRenameViewModel: ProjectViewModel2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private val disposables = CompositeDisposable()

    private var projectId = ""
    private var templateMetaId = ""
    /**
     * Project mode is the default; readIsUserProject keeps true whenever the flag extra is
     * missing.
     */
    private var isUserProject = true

    /**
     * Pairs with the enter animation in onCreate so the screen slides back down on every close
     * path, since Enter, OK and the close button all end here.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_rename)
        overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)

        // A recreated screen is closed rather than restored
        savedInstanceState?.let { finish() }

        isUserProject = readIsUserProject(intent.extras)
        projectId = readProjectId(intent.extras)
        templateMetaId = readTemplateMetaId(intent.extras)

        // Each mode needs its own id. For example, a template intent with an empty templateMetaId
        // finishes here before any view is wired.
        if (isUserProject && projectId.isEmpty()) {
            finish()
            return
        }
        if (!isUserProject && templateMetaId.isEmpty()) {
            finish()
            return
        }
        editText.inputType = InputType.TYPE_CLASS_TEXT

        // Both loads start in either mode, and the filters drop the result that does not match the
        // mode, so only one of them writes into the field. Work runs on the io scheduler and the
        // field is written on the main thread.
        val fillProjectNameIfUserProjectRenameDisposable = projectRenameViewModel.getProject(projectId).filter {
            isUserProject
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSuccess {
                // Clearing and then inserting fires afterTextChanged twice, first with empty text
                // and then with the name, so the OK button ends up enabled when the loaded name is
                // non-empty.
                editText.text.clear()
                editText.text.insert(0, it.name)
            }.subscribe()
        DisposableUtils.addDisposable(fillProjectNameIfUserProjectRenameDisposable, disposables)

        val fillTemplateMetaIfTemplateReanmeDisposable = projectRenameViewModel.getTemplateMeta(templateMetaId).filter {
            !isUserProject
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSuccess {
                editText.text.clear()
                editText.text.insert(0, it.templateTitle)
            }.subscribe()
        DisposableUtils.addDisposable(fillTemplateMetaIfTemplateReanmeDisposable, disposables)

        this.editText.addTextChangedListener(this)

        // Enter on key-down makes the same rename and analytics calls as the OK button. Empty text
        // consumes the key without renaming, and any other key returns false so the field still
        // handles it.
        this.editText.setOnKeyListener { v, keyCode, event ->
            return@setOnKeyListener if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (editText.text.isEmpty()) return@setOnKeyListener true
                if (isUserProject) {
                    projectRenameViewModel.renameProject(projectId, editText.text.toString())
                    analyticsExecutor.logEvent(EventTracker.EventType.PROJECT_USER_PROJECT_RENAME)
                } else {
                    projectRenameViewModel.renameTemplate(templateMetaId, editText.text.toString())
                    analyticsExecutor.logEvent(EventTracker.EventType.PROJECT_TEMPLATE_RENAME)
                }
                finish()
                true
            } else {
                false
            }
        }
        // Starts disabled; the watcher is already attached, so the async fill above turns it on
        // again.
        updateOkButton(false)

        val deleteEditTextClickDisposable = deleteLayout.clicks().doOnNext {
            editText.text.clear()
        }.subscribe()
        DisposableUtils.addDisposable(deleteEditTextClickDisposable, disposables)

        val finishClickDisposable = closeButton.clicks().doOnNext {
            finish()
        }.subscribe()

        DisposableUtils.addDisposable(finishClickDisposable, disposables)

        // Only updateOkButton(true) sets alpha 1f, so taps made while the field is empty are
        // dropped.
        val renameClickDisposable = okButton.clicks().filter {
            okButton.alpha == 1f
        }.doOnNext {
            if (isUserProject) {
                projectRenameViewModel.renameProject(projectId, editText.text.toString())
                analyticsExecutor.logEvent(EventTracker.EventType.PROJECT_USER_PROJECT_RENAME)
            } else {
                projectRenameViewModel.renameTemplate(templateMetaId, editText.text.toString())
                analyticsExecutor.logEvent(EventTracker.EventType.PROJECT_TEMPLATE_RENAME)
            }
            finish()
        }.subscribe()

        DisposableUtils.addDisposable(renameClickDisposable, disposables)
    }

    /**
     * Non-empty text shows the clear control and full opacity; otherwise the clear control is gone
     * and the button is dimmed to 0.3.
     */
    private fun updateOkButton(isEnable: Boolean) {
        if (isEnable) {
            deleteLayout.show()
            okButton.alpha = 1f
        } else {
            deleteLayout.setGone()
            okButton.alpha = 0.3f
        }
    }

    override fun afterTextChanged(s: Editable?) {
        updateOkButton(s?.toString().orEmpty().isNotEmpty())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Detaches the watcher and disposes every subscription added in onCreate, which ends the click
     * streams and any pending name load.
     */
    override fun onDestroy() {
        editText.removeTextChangedListener(this)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Focus and keyboard follow the visible lifetime: hidden here on pause, requested again in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        editText.clearFocus()
        KeyboardUtils.hideKeyboard(editText)
    }

    override fun onResume() {
        super.onResume()
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        KeyboardUtils.showKeyboard(baseContext, editText)
    }

    /**
     * Returns empty for a null bundle or a missing key, and in project mode an empty result makes
     * onCreate finish.
     */
    private fun readProjectId(bundle: Bundle?): String {
        var projectId = ""
        bundle?.let {
            if (it.containsKey(getProjectIdKey())) {
                projectId = it.getString(getProjectIdKey(), "")
            }
        }
        return projectId
    }

    private fun readTemplateMetaId(bundle: Bundle?): String {
        var projectId = ""
        bundle?.let {
            if (it.containsKey(getTemplateMetaIdKey())) {
                projectId = it.getString(getTemplateMetaIdKey(), "")
            }
        }
        return projectId
    }

    /**
     * A null bundle or missing key yields true, so an intent built without the flag is treated as
     * project mode.
     */
    private fun readIsUserProject(bundle: Bundle?): Boolean {
        var isUserProject = true
        bundle?.let {
            if (it.containsKey(getRenameProjectKey())) {
                isUserProject = it.getBoolean(getRenameProjectKey(), isUserProject)
            }
        }
        return isUserProject
    }
}
