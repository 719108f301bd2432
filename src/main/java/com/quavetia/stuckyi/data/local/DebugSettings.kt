/*
 * Keeps a set of developer toggles in a preference store and reacts when they change. The
 * constructor subscribes to each toggle's change stream, drops repeated values, and sends each new
 * value to a matching private handler, with a matching error handler that prints the stack trace.
 * The template-maker value is copied into a companion flag so that static code can read it without
 * an instance, and the framebuffer value is pushed into PluginConfig. All subscriptions are
 * collected in one CompositeDisposable. The companion also offers static debug checks that always
 * return false.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.quavetia.plugin.media.config.PluginConfig
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import unnamed.DisposableUtils
import io.reactivex.Flowable
import com.f2prateek.rx.preferences2.Preference
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * The preferences come from the RxPreferenceStore superclass through rxPreferences, and the
 * constructor arguments are passed to it unchanged.
 */
class DebugSettings @Inject constructor(context: Context) : RxPreferenceStore(context, "dev", 0) {
    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so this
     * container has to be created above the init block that adds every subscription to it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Each subscription relies on asObservable emitting the stored value first and then every
     * later change, so every handler also runs once during construction with the current value.
     * distinctUntilChanged drops writes of an equal value. For example, if the stored value is
     * false and templateMakerMode is then set to true twice, the handler sees false and then true,
     * and the second true is dropped.
     */
    init {
        // Once an error handler runs, RxJava ends that subscription, so later changes to that
        // preference no longer reach this instance's handlers.
        this.contentsDebugMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onContentsDebugChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onContentsDebugError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.mediaFramebufferDebugMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onMediaFramebufferDebugChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onMediaFramebufferDebugError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.kuruDebugMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean -> this.onKuruDebugChanged(aBoolean) }) { throwable ->
                this.onKuruDebugError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.kuruClearCacheOnPreviewDebug.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onKuruClearCacheChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onKuruClearCacheError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.contentsLimitTestMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onContentsLimitTestChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onContentsLimitTestError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.templateMakerMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onTemplateMakerModeChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onTemplateMakerModeError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.homeTestMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ s -> this.onHomeTestModeChanged(s) }) { throwable ->
                this.onHomeTestModeError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.storeTestDataMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean -> this.onStoreTestDataChanged(aBoolean) }) { throwable ->
                this.onStoreTestDataError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.storeNewExpiryDurationMs.asObservable()
            .distinctUntilChanged()
            .subscribe({ aLong -> this.onStoreNewExpiryChanged(aLong) }) { throwable ->
                this.onStoreNewExpiryError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.realApiDebugMode.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean -> this.onRealApiDebugChanged(aBoolean) }) { throwable ->
                this.onRealApiDebugError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.kuruTextureCacheOn.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onKuruTextureCacheChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onKuruTextureCacheError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
        this.memoryInfoDebugView.asObservable()
            .distinctUntilChanged()
            .subscribe({ aBoolean ->
                this.onMemoryInfoDebugChanged(
                    aBoolean
                )
            }) { throwable ->
                this.onMemoryInfoDebugError(
                    throwable
                )
            }
            .also { DisposableUtils.addDisposable(it, this.disposables) }
    }

    /**
     * A PublishSubject replays nothing, so a subscriber receives only the signals sent after it
     * subscribes.
     */
    private val sendGlOomLogSubject: Subject<Unit?> = PublishSubject.create()
    /**
     * Each read wraps the same subject in a new Flowable. LATEST keeps only the newest pending
     * signal when a subscriber falls behind.
     */
    val sendGlOomLog: Flowable<Unit?>
        get() = this.sendGlOomLogSubject.toFlowable(BackpressureStrategy.LATEST)
    /**
     * These are getters without backing fields, so the init block can read them even though they
     * are declared below it, and each read asks rxPreferences for a Preference bound to the same
     * key. Most toggles default to false. kuruTextureCacheOn and memoryInfoDebugView default to
     * true, homeTestMode defaults to "-1", and storeNewExpiryDurationMs defaults to 0.
     */
    val contentsDebugMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("contentsDebugMode", false)
    val contentsLimitTestMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("contentsLimitTestMode", false)
    val templateMakerMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("templateMakerMode", false)
    /**
     * This is the only string-typed toggle, so its handler receives a String rather than a
     * Boolean.
     */
    val homeTestMode: Preference<String>
        get() = this.rxPreferences.getString("homeTestMode", "-1")
    val storeTestDataMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("storeTestDataMode", false)
    /**
     * This is the only Long-typed toggle, and distinctUntilChanged compares its values by
     * equality.
     */
    val storeNewExpiryDurationMs: Preference<Long>
        get() = this.rxPreferences.getLong("storeNewExpiryDurationMs", 0L)
    val realApiDebugMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("realApiDebugMode", false)
    val mediaFramebufferDebugMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("mediaFramebufferDebugMode", false)
    val kuruDebugMode: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("kuruDebugMode", false)
    val kuruClearCacheOnPreviewDebug: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("kuruClearCacheOnPreviewDebug", false)
    /**
     * This toggle starts out true when nothing has been stored, so its first emission at
     * construction is true rather than false.
     */
    val kuruTextureCacheOn: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("kuruTextureCacheOn", true)
    val memoryInfoDebugView: Preference<Boolean>
        get() = this.rxPreferences.getBoolean("memoryInfoDebugView", true)

    private fun onContentsDebugChanged(aBoolean: Boolean) {
    }

    /**
     * Each error handler in this class only prints the stack trace, so a failing preference stream
     * does not crash the app.
     */
    private fun onContentsDebugError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onTemplateMakerModeChanged(aBoolean: Boolean) {
        // This writes the companion's shared flag, so when there are several DebugSettings
        // instances, isTemplateMakerModeOn returns whichever value was delivered last to any of
        // them.
        templateMakerModeFlag = aBoolean
    }

    private fun onTemplateMakerModeError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onHomeTestModeChanged(s: String?) {
    }

    private fun onHomeTestModeError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onStoreTestDataChanged(aBoolean: Boolean) {
    }

    private fun onStoreTestDataError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onStoreNewExpiryChanged(aLong: Long) {
    }

    private fun onStoreNewExpiryError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onRealApiDebugChanged(aBoolean: Boolean) {
    }

    private fun onRealApiDebugError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onMediaFramebufferDebugChanged(aBoolean: Boolean) {
        // Forwards the value to the media plugin's global configuration. Because of the initial
        // emission, this also runs at construction with the stored value.
        PluginConfig.setMediaFramebufferDebugMode(aBoolean)
    }

    private fun onMediaFramebufferDebugError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onKuruDebugChanged(aBoolean: Boolean) {
    }

    private fun onKuruDebugError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onKuruClearCacheChanged(aBoolean: Boolean) {
    }

    private fun onKuruClearCacheError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onKuruTextureCacheChanged(aBoolean: Boolean) {
    }

    private fun onKuruTextureCacheError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onContentsLimitTestChanged(aBoolean: Boolean) {
    }

    private fun onContentsLimitTestError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onMemoryInfoDebugChanged(aBoolean: Boolean) {
    }

    private fun onMemoryInfoDebugError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        // Latest value of the templateMakerMode preference
        private var templateMakerModeFlag = false

        /**
         * Returns a constant false. isDebugMode and isEnabled both delegate here, so those two
         * checks always give the same answer.
         */
        fun isNeverDebug(): Boolean {
            return false
        }

        /**
         * Reads the flag kept by onTemplateMakerModeChanged. It stays false until some
         * DebugSettings instance has been constructed and its subscription has delivered a value.
         */
        fun isTemplateMakerModeOn(): Boolean {
            return templateMakerModeFlag
        }

        /**
         * The debug-mode check the screens call: debug mode is never on in this build.
         */
        fun isDebugMode(): Boolean = isNeverDebug()

        /** Whether the debug overlays (content ids on the store cells) show: never in this build. */
        fun isEnabled(): Boolean = isNeverDebug()
    }
}
