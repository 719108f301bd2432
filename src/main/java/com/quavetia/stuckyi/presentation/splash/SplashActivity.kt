/*
 * Splash screen that starts a migration. On success, error or empty completion it pushes the
 * current time into the view model's tick subject and, once terms are agreed, asks the view model
 * to load splash data. Each resume subscribes to those ticks and schedules navigation to home, so
 * the screen stays up for at least one second after that resume. Subclasses override
 * scheduleLaunch to route elsewhere. The screen also keeps the system bars hidden and hides them
 * again whenever their visibility changes.
 */
package com.quavetia.stuckyi.presentation.splash

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.fendezo.vitacn.R
import javax.inject.Inject
import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsDispatcher
import unnamed.FullscreenActivity
import unnamed.UserAgentBuilder
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

open class SplashActivity : FullscreenActivity() {

    @Inject
    lateinit var splashViewModel: SplashViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    /**
     * Nothing in this class sets this flag, so isSkipSplashDelay returns false unless a subclass
     * overrides it.
     */
    private var skipSplashDelay = false

    private val systemUiListener = View.OnSystemUiVisibilityChangeListener { visibility ->
        onUiVisibilityChanged(visibility)
    }

    private val handler = Handler(Looper.getMainLooper())

    private val navigateTask = Runnable { navigateToHome() }

    private var startTimeMillis: Long = -1
    private val disposables = CompositeDisposable()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        stuckyiDeviceInfo.refresh()

        // Launches through the share or link entry points are flagged to the error logger as
        // external.
        if (this is SchemeLauncherActivity || this is IntentFilterLauncherActivity) {
            splashViewModel.errorLogger.markExternalLaunch()
        }

        // All three outcomes of the migration lead to the same tick and navigation step, and the
        // final subscribe callbacks do nothing.
        splashViewModel.runMigration()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(::onLoadError)
                .doOnSuccess(::onLoadSuccess)
                .doOnComplete(::onLoadTimeout)
                .subscribe(::ignoreResult, ::ignoreError)

        analyticsExecutor.logEvent(AnalyticsEventType.ON_APP_START)
    }

    private fun ignoreError(t: Throwable?) {}

    private fun ignoreResult(it: Unit) {}

    private fun onLoadTimeout() {
        splashViewModel.tickSubject.onNext(System.currentTimeMillis())
        startNavigation(splashViewModel.hasAgreedTerms())
    }

    private fun onLoadSuccess(it: Unit) {
        splashViewModel.tickSubject.onNext(System.currentTimeMillis())
        startNavigation(splashViewModel.hasAgreedTerms())
    }

    private fun onLoadError(it: Throwable?) {
        splashViewModel.tickSubject.onNext(System.currentTimeMillis())
        startNavigation(splashViewModel.hasAgreedTerms())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending navigation keeps a destroyed splash from starting home and
        // finishing later.
        handler.removeCallbacks(navigateTask)
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        startTimeMillis = System.currentTimeMillis()

        // Subscribed in onResume after startTimeMillis is set, so each tick is measured from this
        // resume. Each resume replaces the previous subscription, and the last one is released in onDestroy.
        disposables.clear()
        splashViewModel.tickSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onResumeTick, ::logError)
                .addTo(disposables)

        window.decorView.setOnSystemUiVisibilityChangeListener(systemUiListener)
        hideSystemUi()
    }

    private fun onResumeTick(it: Long) {
        scheduleLaunch(it)
    }

    // Waits out whatever remains of the minimum splash time since resume
    protected open fun scheduleLaunch(now: Long) {
        // Example: resumed at 10000 and ticked at 10300 gives elapsed 300 and a 700 ms delay. A
        // tick 1500 ms after the resume is clamped to 1000, so there is no delay. A tick earlier
        // than the resume waits the full second.
        handler.postDelayed(navigateTask, when {
            startTimeMillis <= now -> {
                val elapsed = (now - startTimeMillis).coerceAtLeast(0).coerceAtMost(SPLASH_DELAY_MILLIS)
                SPLASH_DELAY_MILLIS - elapsed
            }
            else -> SPLASH_DELAY_MILLIS
        })
    }

    override fun onBackPressed() {
        // Drops the pending navigation first, so backing out does not open home afterward.
        handler.removeCallbacks(navigateTask)
        super.onBackPressed()
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

    protected open fun isSkipSplashDelay() = skipSplashDelay

    private fun startNavigation(hasAgreedTerms: Boolean) {
        // Without agreed terms, no splash data is loaded and the error log is not flushed.
        if (!hasAgreedTerms) {
            return
        }

        splashViewModel.loadSplashData(isSkipSplashDelay())
        splashViewModel.flushErrorLog()
    }

    private fun onUiVisibilityChanged(visibility: Int) {
        hideSystemUi()
    }

    private fun navigateToHome() {
        startActivitySingleTop(this, HomeActivity::class.java)
        finish()
    }

    private fun hideSystemUi() {
        // Starts from the current flags so other bits are kept, then adds hide-navigation,
        // fullscreen, stable layout and sticky immersive, each only on API levels that define it.
        var flag = window.decorView.systemUiVisibility
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag = flag or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            flag = flag or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        flag = flag or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            flag = flag or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        flag = flag or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        window.decorView.systemUiVisibility = flag
    }

    companion object {
        private const val SPLASH_DELAY_MILLIS: Long = 1000
    }
}
