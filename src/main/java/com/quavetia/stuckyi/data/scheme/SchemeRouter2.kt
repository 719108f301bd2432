/*
 * Holds the latest deep-link action and routes each incoming scheme handler either straight out to
 * an external activity or into a pending slot that screens observe. Two BehaviorSubjects are the
 * shared state: latestSchemeAction holds the action, and actionHandled decides whether observers
 * may still receive it. Every path that stores an action first sets actionHandled to false, and
 * reset sets it to true before clearing the slot. Lifecycle callbacks registered at construction
 * clear the slot on start unless a one-shot predicate keeps it. Every entry point first checks the
 * terms-agreed preference and, when it is unset, sends the handler to the home screen instead.
 */
package com.quavetia.stuckyi.data.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.browser.customtabs.CustomTabsIntent
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.home.HomeActivity
import unnamed.ActivityLifecycleCallbacks
import unnamed.AnalyticsParam
import unnamed.BrowserQuery
import unnamed.EventTracker
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject

class SchemeRouter2(
    private val stuckyiPreference: AppPreferences,
) {
    /**
     * One-shot predicates set by setConsumePredicate; each lifecycle callback reads its own
     * predicate and then sets it back to null.
     */
    private var resumeCondition: (() -> Boolean)? = null
    private var stopCondition: (() -> Boolean)? = null

    /**
     * Starts as SchemeAction.NULL, so value is never null and the !! reads below hold; reset puts
     * it back to NULL.
     */
    private val latestSchemeAction: BehaviorSubject<SchemeAction> = BehaviorSubject.createDefault(SchemeAction.NULL())
    /**
     * Read by the filter in observableConsumable at emission time: false lets the current action
     * through, true suppresses it.
     */
    private val actionHandled: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    val actionKind: Int
        get() = latestSchemeAction.value!!.kind()

    /**
     * The subject replays the current action to each new subscriber; distinctUntilChanged drops an
     * action whose kind equals the previous one's, and each action that passes is paired with
     * consume so the subscriber can clear it.
     */
    val observableConsumable: Flowable<Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>>
        get() = latestSchemeAction
            .toFlowable(BackpressureStrategy.LATEST)
            .distinctUntilChanged { t1, t2 -> t1.kind() == t2.kind() }
            .filter { _ -> !actionHandled.value!! } // unhandled
            .map { Pair(::consume, it) }

    init {
        (StuckyiApplication.app.getActivityLifeCycleManager()).registerCallbacks(object : ActivityLifecycleCallbacks {
            private var isStarted = false

            // Clears the pending action on every start unless resumeCondition is set and returns
            // true; a null condition counts as false, so without setConsumePredicate any leftover
            // action is dropped.
            override fun onStarted() {
                isStarted = true
                if (resumeCondition?.invoke() == true) {
                    // no reset
                } else {
                    reset()
                }
                resumeCondition = null
            }

            // Unlike onStarted, this needs a predicate that returns true, and only after an
            // onStarted; with no predicate the action survives the stop.
            override fun onStopped() {
                if (isStarted && stopCondition?.invoke() == true) {
                    reset()
                }
                stopCondition = null
                isStarted = false
            }
        })
    }

    /**
     * Arms both conditions with the same predicate, so it is asked once at the next start (true
     * keeps the action) and once at the next stop (true clears it).
     */
    fun setConsumePredicate(predicate: () -> Boolean) {
        resumeCondition = predicate
        stopCondition = predicate
    }

    /**
     * False when queryParameterNames gives null; otherwise true only if af_dp is among the names.
     */
    fun hasAppsflyerParam(uri: Uri): Boolean {
        return uri.queryParameterNames?.contains("af_dp") ?: false
    }

    // cleanup action values. has consumed
    fun reset() {
        // Handled is set before NULL is emitted, so the filter in observableConsumable drops the
        // NULL instead of passing it to subscribers.
        actionHandled.onNext(true)
        latestSchemeAction.onNext(SchemeAction.NULL())
    }


    fun openHome(activity: Activity) {
        HomeActivity.launcher.open(activity)
    }

    fun openHomeWithScheme(scheme: SchemeHandler) {
        // When terms are not agreed, checkTermsAgreed has already opened home with this handler,
        // so returning here avoids a second launch.
        if (!checkTermsAgreed(scheme)) return

        actionHandled.onNext(false)
        HomeActivity.launcher.openWithScheme(StuckyiApplication.getContext(), scheme)
    }

    fun handleScheme(activity: Activity, scheme: SchemeHandler, launcher: ActivityResultLauncher<Intent>? = null) {
        // check if require terms agree
        if (!checkTermsAgreed(scheme)) return

        actionHandled.onNext(false)
        // Web and market actions leave through a view intent, using the result launcher when one
        // is given; any other action, MoveWebView included, is stored as the pending action for
        // observers.
        when (val action = scheme.action) {
            is SchemeAction.MoveWeb -> {
                val intent = Intent(Intent.ACTION_VIEW, action.uri)
                if (launcher != null) {
                    launcher.launch(intent)
                } else {
                    activity.startActivity(intent)
                }
            }

            is SchemeAction.MoveMarket -> {
                val intent = Intent(Intent.ACTION_VIEW, action.uri)
                if (launcher != null) {
                    launcher.launch(intent)
                } else {
                    activity.startActivity(intent)
                }
            }

            else -> {
                latestSchemeAction.onNext(action)
            }
        }
    }

    /**
     * Web, market and web-view actions go through handleScheme; every other action opens home with
     * the handler.
     */
    fun route(activity: Activity, scheme: SchemeHandler) {
        val action = scheme.action
        if (action is SchemeAction.MoveWeb
            || action is SchemeAction.MoveMarket
        ) {
            handleScheme(activity, scheme)
        } else if (action is SchemeAction.MoveWebView) {
            handleScheme(activity, scheme)
        } else {
            openHomeWithScheme(scheme)
        }
    }

    /**
     * Returns true only when something was launched; every false result, including the early
     * returns inside try, runs onFallback through finally, and a launch that throws also runs it
     * before the exception propagates.
     */
    fun tryOpenScheme(
        activity: Activity,
        scheme: SchemeHandler,
        templateEditorOpen: Boolean,
        onFallback: (() -> Unit)?,
        analyticsLogger: ((type: EventTracker.EventType, param: AnalyticsParam) -> Unit)?,
    ): Boolean {
        var success = false

        try {
            if (!checkTermsAgreed(scheme)) return false
            // check if require active
            if (scheme.action !is ModalAction || !(scheme.action as ModalAction).isModal) return false

            // Only actions that ask to be modal are opened.
            when (val action = scheme.action) {
                is SchemeAction.MoveTemplate -> {
                    if (!templateEditorOpen) {
                        // If the template editor is already open, success stays false and the
                        // fallback runs; a null contentId or categoryId becomes -1.
                        EditorTemplateActivity.start(activity, action.contentId ?: -1, (action.categoryId?.toInt() ?: -1), action.resourceData, action.caller, action.isModal)
                        success = true
                    }
                }

                is SchemeAction.MoveWebView -> {
                    // External opens a Custom Tab, pinned to the first browser from BrowserQuery
                    // when one is found; every other type opens SimpleWebViewActivity with an
                    // empty title and isModal set to true.
                    when (SchemeAction.MoveWebView.WebViewType.fromType(action.type)) {
                        SchemeAction.MoveWebView.WebViewType.External -> {
                            val browsers = BrowserQuery.queryBrowsers(StuckyiApplication.getContext())
                            val customTabsIntent = CustomTabsIntent.Builder().setShowTitle(true).build()
                            if (browsers.isNotEmpty()) {
                                customTabsIntent.intent.setPackage(browsers[0].activityInfo.packageName)
                            }
                            customTabsIntent.launchUrl(activity, Uri.parse(action.url))
                        }

                        else -> {
                            val intent = Intent(activity, SimpleWebViewActivity::class.java)
                            intent.putExtra("title", "")
                            intent.putExtra("url", action.url)
                            intent.putExtra("isModal", true)
                            activity.startActivity(intent)
                        }
                    }
                    analyticsLogger?.invoke(EventTracker.EventType.SCHEME_WEBVIEW, AnalyticsParam(webview_type = action.from, webviewUrl = action.url))
                    success = true
                }

                else -> {}
            }
        } finally {
            if (!success) onFallback?.invoke()
        }

        return success
    }

    fun setPendingScheme(scheme: SchemeHandler) {
        // Actions that are not pendable are ignored and leave the current pending action as it
        // was.
        if (scheme.action.isPendable()) {
            actionHandled.onNext(false)
            latestSchemeAction.onNext(scheme.action)
        }
    }

    /**
     * Reads the action without clearing it; after reset this is SchemeAction.NULL, not null.
     */
    fun consumePendingScheme(): SchemeAction = latestSchemeAction.value!!

    /**
     * The subscriber receives this through observableConsumable; a predicate that returns false
     * leaves the action pending.
     */
    private fun consume(action: SchemeAction, predicate: (SchemeAction) -> Boolean) {
        if (predicate(action)) {
            reset()
        }
    }

    fun isDifferentKind(kind: Int): Boolean = actionKind != kind

    /**
     * True only when the pending action implements CategoryTarget.
     */
    fun hasFlowAction(): Boolean {
        if (latestSchemeAction.value == null) return false
        return when (latestSchemeAction.value) {
            is CategoryTarget -> true
            else -> false
        }
    }

    fun isTemplateAction(): Boolean {
        if (latestSchemeAction.value == null) return false
        return when (latestSchemeAction.value) {
            is SchemeAction.MoveTemplate -> true
            else -> false
        }
    }

    // true = launch, false = skip
    private fun checkTermsAgreed(schemeHandler: SchemeHandler): Boolean {
        // A missing preference reads as false, so until terms are agreed every scheme is sent to
        // home first.
        val hasAgreedTerms = stuckyiPreference.getBoolean("termsAgree", false)
        if (!hasAgreedTerms) {
            // go to Home & agree terms
            HomeActivity.launcher.openWithScheme(StuckyiApplication.getContext(), schemeHandler)
            return false
        }
        return true
    }

    /** The pending scheme actions with their consume callback; the same stream as observableConsumable. */
    fun observeConsumable() = observableConsumable

    /**
     * Marks the pending action handled, so no screen that observes consumables gets it again; the
     * action itself stays readable through consumePendingScheme.
     */
    fun markAllConsumable() {
        // Leaves latestSchemeAction as it is, so actionKind, hasFlowAction and isTemplateAction
        // still report the action while observers stop receiving it.
        actionHandled.onNext(true)
    }
}
