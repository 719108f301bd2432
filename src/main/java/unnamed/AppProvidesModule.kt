/*
 * Builds the app's shared objects for Dagger, one provider method for each binding, in a companion
 * module. Dagger resolves each method's parameters from other bindings in the graph and calls the
 * method to get the instance. Some outputs feed other methods here: FileCachePaths feeds the
 * waveform cache, cartoon processor, error logger, thumbnail cache and mixer; AppPreferences feeds
 * SchemeRouter2, which feeds the permission manager; UserAgentBuilder feeds the push handler. Only
 * the three methods marked @Singleton hand out one shared instance, and every other method runs
 * again for each injection. Many of the methods pair a tag string with a fragment factory in a
 * LazyFragmentProvider.
 */
package unnamed

import android.content.Context
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.StickerBatchDownloader
import com.quavetia.stuckyi.common.monitor.ErrorLogger
import com.quavetia.stuckyi.common.monitor.GlOomReporter
import com.quavetia.stuckyi.common.monitor.TrackFileStore
import com.quavetia.stuckyi.data.api.FileDownloadApi
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CartoonPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.PermissionPreferences
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.feature.cartoon.CartoonApi
import com.quavetia.stuckyi.feature.cartoon.CartoonProcessor
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment
import com.quavetia.stuckyi.presentation.toast.ToastFragment
import com.quavetia.stuckyi.push.DefaultPushHandler
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlin.jvm.JvmStatic

/**
 * Being abstract, the class is never instantiated, and its bindings come from the nested Providers
 * module.
 */
@Module
abstract class AppProvidesModule {

    @Module
    companion object Providers {

        /**
         * There is no declared return type, so Dagger binds the inferred concrete class
         * DefaultPushHandler, and injection sites must ask for that class rather than an
         * interface.
         */
        @Provides
        @JvmStatic
        fun providePushRegistrar(
            stuckyiApi: StuckyiApi,
            deviceInfo: UserAgentBuilder,
            commonPrefs: CommonPrefs,
        ) = DefaultPushHandler(stuckyiApi, deviceInfo, commonPrefs)

        /**
         * Combines two preference sources into a FeatureFlagSource, and it is unscoped, so each
         * consumer gets its own FeatureFlagSource object.
         */
        @Provides
        @JvmStatic
        fun provideApiSettings(
            commonPrefs: CommonPrefs,
            apiPrefs: ApiPrefs,
        ): FeatureFlagSource = FeatureFlagSource(commonPrefs, apiPrefs)

        // ========== Dev Preferences ==========
        @Provides
        @JvmStatic
        fun provideDevPreferences(context: Context): DebugSettings =
            DebugSettings(context)

        /**
         * Binds WaveformCache, built over the FileCachePaths that provideInternalFileProvider
         * returns.
         */
        @Provides
        @JvmStatic
        fun provideFileStore(
            internalFileProvider: FileCachePaths,
        ): WaveformCache = WaveformCache(internalFileProvider)

        /**
         * The inferred return type makes StickerBatchDownloader the bound key, and it wraps the
         * injected ContentDownloader.
         */
        @Provides
        @JvmStatic
        fun provideStickerDownloadHelper(
            stickerDownloader: ContentDownloader,
        ) = StickerBatchDownloader(stickerDownloader)

        /**
         * Unscoped, so each consumer gets its own CartoonProcessor, and any state one processor
         * keeps is not seen by another.
         */
        @Provides
        @JvmStatic
        fun provideCartoonRepository(
            cartoonApi: CartoonApi,
            fileDownloadApi: FileDownloadApi,
            internalFileProvider: FileCachePaths,
            cartoonPrefs: CartoonPrefs,
        ): CartoonProcessor = CartoonProcessor(cartoonApi, fileDownloadApi, internalFileProvider, cartoonPrefs)

        /**
         * The companion's newInstance is passed as a function reference and is not called, so no
         * fragment is created while the graph is built.
         */
        @Provides
        @JvmStatic
        fun provideConfirmNotificationComponent(): LazyFragmentProvider<NotificationPopupFragment> {
            return LazyFragmentProvider(
                "confirmNotification",
                NotificationPopupFragment.Companion::newInstance
            )
        }

        /**
         * The inferred type makes DimensionConverter the bound key, built from the injected
         * Context.
         */
        @Provides
        @JvmStatic
        fun provideContextManager(context: Context) =
            DimensionConverter(context)

        /**
         * TrackFileStore and GlOomReporter are built inline around the same AnalyticsDispatcher
         * instance, and neither is provided by this module, so here they are reached only through
         * the ErrorLogger.
         */
        @Provides
        @JvmStatic
        fun provideErrorLogger(
            internalFileProvider: FileCachePaths,
            analyticsExecutor: AnalyticsDispatcher,
        ): ErrorLogger = ErrorLogger(
            TrackFileStore(internalFileProvider, analyticsExecutor),
            GlOomReporter(analyticsExecutor)
        )

        /**
         * As a singleton it is built once, at its first request, and the component holds it after
         * that.
         */
        @Provides
        @JvmStatic
        @Singleton // one frame cache: the timeline, the background list and the editor read the frames it made
        fun provideCodecFactory(
            context: Context,
            internalFileProvider: FileCachePaths,
        ): VideoThumbnailCache =
            VideoThumbnailCache(context, internalFileProvider)

        @Provides
        @JvmStatic
        fun provideFullSplashBannerComponent(): LazyFragmentProvider<FullPopupBannerDialog> {
            return LazyFragmentProvider(
                "FullSplashBannerDialogFragment",
                FullPopupBannerDialog.Companion::newInstance
            )
        }

        /**
         * Unscoped, so each of the cache, processor, logger and mixer providers above and below
         * receives its own FileCachePaths instance.
         */
        @Provides
        @JvmStatic
        fun provideInternalFileProvider(context: Context): FileCachePaths {
            return FileCachePaths(context)
        }

        @Provides
        @JvmStatic
        fun provideMediaCutoffComponent(): LazyFragmentProvider<SegmentationDialog> {
            // A lambda wraps create(), so a SegmentationDialog is made only when the lambda runs,
            // and each run makes a new one.
            return LazyFragmentProvider(
                "mediaCutoff",
                { SegmentationDialog.create() }
            )
        }

        /**
         * Same pattern as the banner providers: a distinct tag string, and newInstance passed as a
         * reference for later calls.
         */
        @Provides
        @JvmStatic
        fun provideOnboardingTemplateComponent(): LazyFragmentProvider<PopupBannerDialog> {
            return LazyFragmentProvider(
                "OnboardingTemplatePopupFragment",
                PopupBannerDialog.Companion::newInstance
            )
        }

        /**
         * The VoiceChangerPool comes from provideVoiceChangerPool below. Being unscoped, each PcmMixer
         * gets its own new VoiceChangerPool.
         */
        @Provides
        @JvmStatic
        fun provideVoiceChangerPipeline(
            internalFileProvider: FileCachePaths,
            voiceChangerPool: VoiceChangerPool,
        ): PcmMixer {
            return PcmMixer(internalFileProvider, voiceChangerPool)
        }

        @Provides
        @JvmStatic
        @Singleton // one permission state: the screen that asks and the pickers that wait for it read the same
        fun providePermissionComponent(
            context: Context,
            permissionPrefs: PermissionPreferences,
            schemeDispatcher: SchemeRouter2,
        ) = StoragePermissionManager(context, permissionPrefs, schemeDispatcher)

        /**
         * Binds the FragmentProvider interface to MediaFragmentFactory, and since it is unscoped,
         * each injection receives a new factory.
         */
        @Provides
        @JvmStatic
        fun provideNullHandler(): FragmentProvider {
            return MediaFragmentFactory()
        }

        @Provides
        @JvmStatic
        fun provideProgressComponent(): LazyFragmentProvider<ProgressDialogFragment> {
            return LazyFragmentProvider(
                "progress",
                ProgressDialogFragment.COMPANION::newInstance
            )
        }

        /**
         * Its tag differs from the onboarding one, so two PopupBanner-type providers exist in the
         * graph as two separate bound types.
         */
        @Provides
        @JvmStatic
        fun provideProjectPopupBannerComponent(): LazyFragmentProvider<PopupBannerDialogFragment> {
            return LazyFragmentProvider(
                "ProjectPopupBannerDialogFragment",
                PopupBannerDialogFragment.Companion::newInstance
            )
        }

        /**
         * AppPreferences is unscoped, but the router is built only once, so it keeps the
         * AppPreferences made at its first request.
         */
        @Provides
        @JvmStatic
        @Singleton // one pending link for the app: the home screen hands it on, its tabs and the editor consume it
        fun provideSchemeDispatcher(
            stuckyiPreference: AppPreferences,
        ): SchemeRouter2 {
            return SchemeRouter2(stuckyiPreference)
        }

        // The plain progress dialog under its own name: unqualified, a LazyFragmentProvider of
        // ProgressDialogFragment is the "progress" one above.
        @Provides
        @JvmStatic
        @javax.inject.Named("simpleProgress")
        fun provideSimpleProgressComponent(): LazyFragmentProvider<ProgressDialogFragment> {
            // This provider has the same type as the "progress" binding, so without the @Named
            // qualifier Dagger would find two bindings for one key and reject the graph.
            return LazyFragmentProvider(
                "simpleProgress",
                PercentProgressDialogFragment.FACTORY::create
            )
        }

        @Provides
        @JvmStatic
        fun provideStickerAdminUploadComponent(): LazyFragmentProvider<StickerAdminUploadDialogFragment> {
            // The lambda calls newInstance with no arguments, so the dialog is made only when the
            // provider runs it.
            return LazyFragmentProvider(
                "stickerAdminUpload",
                { StickerAdminUploadDialogFragment.Companion.newInstance() })
        }

        /**
         * DefaultPushHandler depends on this binding, so CommonPrefs (the push token) is needed to
         * build the push handler.
         */
        @Provides
        @JvmStatic
        fun provideDeviceInfo(
            context: Context,
            devPrefs: CommonPrefs,
        ): UserAgentBuilder = UserAgentBuilder(context, devPrefs)

        @Provides
        @JvmStatic
        fun provideToastComponent(): LazyFragmentProvider<ToastFragment> {
            // The tag "toast" and ToastFragment's newInstance reference are stored without being
            // called.
            return LazyFragmentProvider(
                "toast",
                ToastFragment.Companion::newInstance
            )
        }

        @Provides
        @JvmStatic
        fun provideVideoReplaceComponent(): LazyFragmentProvider<VideoLoaderDialog> {
            // Fixes newInstance's two Boolean arguments to false and true, so a loader that needs
            // other flags needs a provider of its own.
            return LazyFragmentProvider(
                "videoReplace",
                { VideoLoaderDialog.Companion.newInstance(false, true) }
            )
        }

        /**
         * A new VoiceChangerPool is created on every request, since the method carries no scope.
         */
        @Provides
        @JvmStatic
        fun provideVoiceChangerPool() = VoiceChangerPool()

        /**
         * Unscoped, so each injection of AppPreferences, including the one SchemeRouter2 takes,
         * builds a new AppPreferences over the Context. The tracker provider below builds an
         * EffectPerformanceTracker and sets its effectPerfs inside also(), so the object it
         * returns already carries the store.
         */
        @Provides
        @JvmStatic
        fun providePreferenceStore(
            context: Context,
        ) = AppPreferences(context)

        /** The effect layers' play speeds; their stored strengths come from [effectPerfs]. */
        @Provides
        @JvmStatic
        fun provideEffectPerformanceTracker(effectPerfs: EffectStrengthStore) =
            EffectPerformanceTracker().also { it.effectPerfs = effectPerfs }

        /** The app's content resolver (the media pickers query the device's media through it). */
        @Provides
        @JvmStatic
        fun provideContentResolver(context: Context): android.content.ContentResolver = context.contentResolver
    }

}
