/*
 * Builds the dependency graph when the application object is constructed and publishes that object
 * through INSTANCE for static access. In onCreate it registers a UserSession listener that
 * releases media and codec pools once watched editor and store screens are gone. Logging,
 * analytics and ad setup run only once privacyAgreeEvent first holds true. It also sets up plugin
 * and device-level configuration, injects fields, installs a global RxJava error handler and
 * starts EmojiCompat, while onTrimMemory and onConfigurationChanged record state that other code
 * reads later.
 */
package com.quavetia.stuckyi

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.util.Size
import androidx.multidex.MultiDex
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.kuru.KuruContext
import com.sensetime.STConfig
import com.quavetia.plugin.media.codec.common.RetrieverStore
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.report.log.NLog
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.push.NotificationHelper
import androidx.emoji2.text.EmojiCompat
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import java.io.IOException
import java.net.SocketException
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AppComponent
import io.reactivex.BackpressureStrategy
import unnamed.BasicInfoRepository
import io.reactivex.subjects.BehaviorSubject
import unnamed.BufferPool
import unnamed.AdBannerManager
import unnamed.EmojiCompatInitializer
import unnamed.ErrorLog
import unnamed.VoiceChangerPool
import unnamed.BuildFlavor
import io.reactivex.Flowable
import unnamed.DaggerAppComponent
import unnamed.HolderPool
import unnamed.HevcCapability
import unnamed.PcmMixer
import io.reactivex.subjects.PublishSubject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import unnamed.TextActionListener
import io.reactivex.exceptions.UndeliverableException
import unnamed.UserSession

class StuckyiApplication : DaggerApplication() {

    /**
     * Emits each trim level passed to onTrimMemory; exposed read-only as trimMemoryChanged.
     */
    private val _trimMemoryChanged: Subject<Int> = PublishSubject.create<Int>()

    /**
     * Starts at BuildFlavor.isGlobal and is recomputed in onCreate; a true value unlocks the
     * one-time SDK setup and the work in onSecondary.
     */
    val privacyAgreeEvent: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(BuildFlavor.isGlobal)

    private val appComponent: AppComponent
    @Inject
    lateinit var internalFileProvider: FileCachePaths
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var stuckyiPreference: AppPreferences
    @Inject
    lateinit var devPrefs: DebugSettings
    @Inject
    lateinit var parallelAudioController: PcmMixer
    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache
    @Inject
    lateinit var voiceChangerPool: VoiceChangerPool
    @Inject
    lateinit var commonRepository: BasicInfoRepository
    /**
     * Set by onConfigurationChanged and cleared in onSecondary, so updateLocale runs once per
     * batch of changes, and only while privacy is agreed.
     */
    private var configurationChanged = false
    /**
     * Stays null until the first onTrimMemory call, then holds the latest level.
     */
    var trimMemoryLevel: Int? = null
        private set

    /**
     * INSTANCE is assigned here, so every companion accessor throws
     * UninitializedPropertyAccessException if called before the application object exists.
     */
    init {
        appComponent = DaggerAppComponent.builder()
            .application(this)
            .build()
        INSTANCE = this
    }

    private fun handleCodecRelatedInstanceCycle() {
        UserSession.getInstance().registerListener(object : TextActionListener {
            private val mediaActivityName = MediaActivity::class.java.simpleName
            private val editorTemplateActivityName = EditorTemplateActivity::class.java.simpleName
            private val storeItemDetailActivityName = StoreItemDetailActivity::class.java.simpleName

            private val watchedNames = listOf(
                mediaActivityName,
                editorTemplateActivityName,
                storeItemDetailActivityName,
            )

            // A list rather than a set: the same name added twice needs two removals before the
            // list is empty.
            private val activeNames = mutableListOf<String>()

            override fun onQuaternary(name: String?) {
                name?.ifEmpty { null }?.takeIf { watchedNames.contains(it) }?.also {
                    activeNames.add(it)
                }
            }

            override fun onQuinary(name: String?) {
                // Empty or unwatched names are ignored; only one occurrence is removed per call.
                name?.ifEmpty { null }?.takeIf { watchedNames.contains(it) }?.also {
                    activeNames.remove(it)
                    // The last watched screen is gone, so every pool is released, including the
                    // HolderPool video and audio holders.
                    if (activeNames.isEmpty()) {
                        frameThumbnailProvider.cancelAll()
                        parallelAudioController.destroy()
                        voiceChangerPool.clear()
                        HolderPool.releaseAllVideo()
                        HolderPool.releaseAllAudio()
                        RetrieverStore.releaseAll()
                        BufferPool.clear()
                    } else if (it == mediaActivityName && activeNames.contains(storeItemDetailActivityName)) {
                        frameThumbnailProvider.cancelAll()
                        parallelAudioController.destroy()
                        voiceChangerPool.clear()
                        RetrieverStore.releaseAll()
                        BufferPool.clear()
                    }
                }
            }

            override fun onPrimary(name: String?) {
            }

            override fun onSecondary(name: String?) {
                if (privacyAgreeEvent.getValue() == true) {
                    NotificationHelper.clearNotification()
                    if (configurationChanged) {
                        configurationChanged = false
                        commonRepository.updateLocale()
                    }
                }
            }

            override fun onTertiary(name: String?) {
            }

            override fun onSenary(name: String?) {
            }
        })
    }

    private fun initAdSdk() {
        // Returns without touching the ad SDK when AdBannerManager.isEnabled is false.
        if (!AdBannerManager.isEnabled) {
            return
        }
        // The device-level code is uppercased before it is handed to the ad SDK.
        val lowQuality = DeviceInfo.getDeviceLevel().code.uppercase()
        AdBannerManager.sharedInstance.initialize(this, lowQuality)
    }

    private fun observeDeviceLevel() {
        // distinctUntilChanged skips repeats of the same level; on an error the stack trace is
        // printed and the subscription ends.
        DeviceInfo.deviceLevelSubject.distinctUntilChanged().subscribe(
            {
                // Copies the DeviceInfo values into the PluginConfig fields exactly as paired
                // here.
                PluginConfig.qualityMode = it.code
                PluginConfig.timeoutMs = DeviceInfo.cpuScalingMaxFreq
                PluginConfig.freeSpaceBytes = DeviceInfo.cpuClock
                PluginConfig.retryCount = DeviceInfo.coreNum
            }, {
                it.printStackTrace()
            }
        )
    }

    override fun applicationInjector(): AndroidInjector<out StuckyiApplication> {
        return appComponent
    }

    companion object {
        lateinit var INSTANCE: StuckyiApplication

        /**
         * The custom JVM names keep these property getters from clashing with the getContext,
         * getAppContext and getInstance functions that have the same JVM signatures.
         */
        @get:JvmName("contextValue")
        val context: Context
            get() = INSTANCE
        private val TAG: String = StuckyiApplication::class.java.simpleName

        // The same application under the other names and forms its callers use.
        @JvmStatic
        fun getContext(): Context = INSTANCE
        @get:JvmName("appContextValue")
        val appContext: Context
            get() = INSTANCE
        fun appContext(): Context = INSTANCE
        fun getAppContext(): Context = INSTANCE
        fun applicationContext(): Context = INSTANCE
        @get:JvmName("instanceValue")
        val instance: StuckyiApplication
            get() = INSTANCE
        @JvmStatic
        fun getInstance(): StuckyiApplication = INSTANCE
        fun instance(): StuckyiApplication = INSTANCE
        @get:JvmName("applicationValue")
        val application: StuckyiApplication
            get() = INSTANCE
        fun getApplication(): StuckyiApplication = INSTANCE
        fun current(): StuckyiApplication = INSTANCE
        val app: StuckyiApplication
            get() = INSTANCE
    }
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Initializes UserSession on demand, so this method works even before onCreate has called
     * init.
     */
    fun getActivityLifeCycleManager(): UserSession {
        if (!UserSession.isInitialized()) {
            UserSession.init(this)
        }
        return UserSession.getInstance()
    }

    /**
     * LATEST keeps only the newest pending level for slow subscribers.
     */
    val trimMemoryChanged: Flowable<Int>
        get() = _trimMemoryChanged.toFlowable(BackpressureStrategy.LATEST)

    fun inject(
        application: StuckyiApplication,
    ) {
        Log.d(TAG, "inject")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChanged = true
    }

    override fun onCreate() {
        super.onCreate()

        UserSession.init(this)
        handleCodecRelatedInstanceCycle()

        // True for global builds, and true for China builds only when the stored termsAgree flag
        // is set.
        privacyAgreeEvent.onNext(BuildFlavor.isGlobal || (BuildFlavor.isChina && stuckyiPreference.getBoolean("termsAgree", false)))
        // Because the subject replays its current value, this runs at once when it is already
        // true; otherwise it waits for a later true. firstElement limits it to a single run, on
        // the single scheduler.
        privacyAgreeEvent.filter { b -> b }.firstElement().observeOn(Schedulers.single()).subscribe(
            {
                NLog.init(this)
                analyticsExecutor.init()
                initAdSdk()
            },
            Throwable::printStackTrace,
        )
        KuruContext.init(this, false, false)
        STConfig.init(this)

        PluginConfig.initialize(
            context,
            internalFileProvider,
            DisplayUtil.getScreenSize().run { Size(x, y) },
            BuildFlavor.isChina,
            { t: Throwable -> ErrorLog.logError(t) },
        )
        // Subscribing in observeDeviceLevel before setDeviceLevel lets the subscription receive
        // the level that setDeviceLevel produces.
        HevcCapability.initialize(INSTANCE)
        observeDeviceLevel()
        DeviceInfo.setDeviceLevel()

        appComponent.inject(this)

        RxJavaPlugins.setErrorHandler { tempThrowable: Throwable? ->
            var throwable = tempThrowable
            // Rx wraps errors it cannot deliver, so the cause is unwrapped before it is
            // classified; a null cause falls to the else branch.
            if (throwable is UndeliverableException) {
                throwable = throwable.cause
            }
            // SocketException is an IOException, so both are only logged.
            when (throwable) {
                is SocketException,
                is IOException,
                -> {
                    NLog.logError("", throwable.message.toString(), "RxJavaPlugins handle error", throwable)
                }

                is NullPointerException,
                is IllegalStateException,
                -> {
                    NLog.logError("", throwable.message.toString(), "RxJavaPlugins handle error", throwable)
                    // NullPointerException and IllegalStateException are logged and then passed to
                    // the thread's uncaught-exception handler.
                    Thread.currentThread().uncaughtExceptionHandler
                        .uncaughtException(Thread.currentThread(), throwable)
                }

                else -> Log.w("rxError", "Undeliverable exception received, not sure what to do : $throwable")
            }
        }

        AppStartupHook.prepare(this)

        // The callback only prints the stack trace of a failed initialization.
        val builder = EmojiCompatInitializer(this)
            .apply {
                registerInitCallback(StackTracePrintingCallback())
            }

        EmojiCompat.init(builder)
    }

    class StackTracePrintingCallback : EmojiCompat.InitCallback() {
        override fun onFailed(e: Throwable?) {
            super.onFailed(e)
            e?.printStackTrace()
        }

        override fun onInitialized() {
            super.onInitialized()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is emitted to subscribers before trimMemoryLevel is updated.
        _trimMemoryChanged.onNext(level)
        trimMemoryLevel = level
    }
}
