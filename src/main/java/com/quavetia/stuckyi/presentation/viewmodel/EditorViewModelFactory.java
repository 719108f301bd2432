/*
 * Builds an EditorViewModel2 for Dagger from thirty providers. get() passes every stored provider
 * to the static newInstance. That method constructs the view model from the Application and
 * assigns the other twenty-nine dependencies one at a time through
 * EditorViewModelMembersInjector's static setters. Last, it calls finishInjection, which runs
 * setupSubscriptions. create only wraps the constructor, so each get() returns a new instance and
 * asks each provider once. The provider names below often differ from both the dependency type and
 * the field the value lands in.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager;
import com.quavetia.stuckyi.common.downloader.StickerBatchDownloader;
import com.quavetia.stuckyi.common.monitor.ErrorLogger;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.ExportPreferences;
import com.quavetia.stuckyi.feature.cartoon.CartoonProcessor;
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;
import com.quavetia.stuckyi.statistics.StatisticsHub;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.EditorFragment;
import unnamed.VoiceChangerPool;
import unnamed.FilterRepository;
import unnamed.FilterStrengthManager;
import unnamed.PcmMixer;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;
import unnamed.StickerRepository;
import unnamed.TakeHistoryManager;
import unnamed.UserAgentBuilder;
import unnamed.WaterMarkPrefs;
import unnamed.WaveformCache;

public final class EditorViewModelFactory implements Factory<EditorViewModel2> {
    /**
     * This is the only provider passed to the EditorViewModel2 constructor; every other provider
     * is read after construction.
     */
    private final Provider<Application> application;
    private final Provider<LocalPushScheduler> localPushScheduler;
    /**
     * setCodecConfig stores its VideoThumbnailCache in the frameThumbnailProvider field.
     */
    private final Provider<VideoThumbnailCache> codecConfig;
    /**
     * setDataSource stores its ProjectRepository in projectRepository.
     */
    private final Provider<ProjectRepository> dataSource;
    /**
     * setMediaSource stores its FileCachePaths in internalFileProvider.
     */
    private final Provider<FileCachePaths> mediaSource;
    /**
     * setSessionStore stores its VoiceChangerPool in voiceChangerPool.
     */
    private final Provider<VoiceChangerPool> sessionStore;
    /**
     * setStatisticsTracker stores its StatisticsHub in musicLogger.
     */
    private final Provider<StatisticsHub> statisticsTracker;
    /**
     * setConfigStore stores its ProjectNoticeManager in noticeRepository.
     */
    private final Provider<ProjectNoticeManager> configStore;
    /**
     * setProjectStore stores its StickerRepository in stickerRepository.
     */
    private final Provider<StickerRepository> projectStore;
    /**
     * setTrackStore stores its BackgroundRepository in backgroundManager.
     */
    private final Provider<BackgroundRepository> trackStore;
    /**
     * setClipStore stores its FilterRepository in specialFilterRepository.
     */
    private final Provider<FilterRepository> clipStore;
    /**
     * setSoundStore stores its AudioRepository in audioRepository.
     */
    private final Provider<AudioRepository> soundStore;
    /**
     * setDownloadManager stores its ContentDownloader in contentDownloader.
     */
    private final Provider<ContentDownloader> downloadManager;
    /**
     * setEffectStore stores its BridgeRepository in bridgeRepository.
     */
    private final Provider<BridgeRepository> effectStore;
    /**
     * setTtsEngine stores its TtsUsageStore in ttsRepository.
     */
    private final Provider<TtsUsageStore> ttsEngine;
    /**
     * setExportStore stores its PcmMixer in pcmMixer.
     */
    private final Provider<PcmMixer> exportStore;
    /**
     * setRenderStore stores its FilterStrengthManager in filterStrengthManager.
     */
    private final Provider<FilterStrengthManager> renderStore;
    /**
     * setLayerStore stores its TakeHistoryManager in audioTakeLogHistoryRepository.
     */
    private final Provider<TakeHistoryManager> layerStore;
    /**
     * setTimeStore stores its WaterMarkPrefs in waterMarkPrefs.
     */
    private final Provider<WaterMarkPrefs> timeStore;
    private final Provider<CartoonProcessor> cartoonFeature;
    /**
     * setMessageBus stores its AnalyticsDispatcher in analyticsExecutor.
     */
    private final Provider<AnalyticsDispatcher> messageBus;
    /**
     * setAudioStore stores its WaveformCache in audioSamplingProvider.
     */
    private final Provider<WaveformCache> audioStore;
    /**
     * setLocalRepository stores its DebugSettings in localDataSource.
     */
    private final Provider<DebugSettings> localRepository;
    /**
     * setHistoryStore stores its UserAgentBuilder in deviceInfo.
     */
    private final Provider<UserAgentBuilder> historyStore;
    /**
     * setColorStore stores its EditorFragment in fileManager.
     */
    private final Provider<EditorFragment> colorStore;
    /**
     * setComponentRegistry stores its AppPreferences in appPreferences.
     */
    private final Provider<AppPreferences> componentRegistry;
    /**
     * setLocalDatabase stores its ExportPreferences in exportPrefs.
     */
    private final Provider<ExportPreferences> localDatabase;
    private final Provider<ErrorLogger> errorLogger;
    /**
     * setDownloadQueue stores its StickerBatchDownloader in stickerBatchDownloader.
     */
    private final Provider<StickerBatchDownloader> downloadQueue;
    /**
     * setDownloadListener stores its MediaDownloadManager in mediaDownloadManager.
     */
    private final Provider<MediaDownloadManager> downloadListener;

    /**
     * Stores the providers without calling them, so nothing is built until get(). A null provider
     * shows up only then, as a NullPointerException inside newInstance.
     */
    public EditorViewModelFactory(Provider<Application> application, Provider<LocalPushScheduler> localPushScheduler, Provider<VideoThumbnailCache> codecConfig, Provider<ProjectRepository> dataSource, Provider<FileCachePaths> mediaSource, Provider<VoiceChangerPool> sessionStore, Provider<StatisticsHub> statisticsTracker, Provider<ProjectNoticeManager> configStore, Provider<StickerRepository> projectStore, Provider<BackgroundRepository> trackStore, Provider<FilterRepository> clipStore, Provider<AudioRepository> soundStore, Provider<ContentDownloader> downloadManager, Provider<BridgeRepository> effectStore, Provider<TtsUsageStore> ttsEngine, Provider<PcmMixer> exportStore, Provider<FilterStrengthManager> renderStore, Provider<TakeHistoryManager> layerStore, Provider<WaterMarkPrefs> timeStore, Provider<CartoonProcessor> cartoonFeature, Provider<AnalyticsDispatcher> messageBus, Provider<WaveformCache> audioStore, Provider<DebugSettings> localRepository, Provider<UserAgentBuilder> historyStore, Provider<EditorFragment> colorStore, Provider<AppPreferences> componentRegistry, Provider<ExportPreferences> localDatabase, Provider<ErrorLogger> errorLogger, Provider<StickerBatchDownloader> downloadQueue, Provider<MediaDownloadManager> downloadListener) {
        this.application = application;
        this.localPushScheduler = localPushScheduler;
        this.codecConfig = codecConfig;
        this.dataSource = dataSource;
        this.mediaSource = mediaSource;
        this.sessionStore = sessionStore;
        this.statisticsTracker = statisticsTracker;
        this.configStore = configStore;
        this.projectStore = projectStore;
        this.trackStore = trackStore;
        this.clipStore = clipStore;
        this.soundStore = soundStore;
        this.downloadManager = downloadManager;
        this.effectStore = effectStore;
        this.ttsEngine = ttsEngine;
        this.exportStore = exportStore;
        this.renderStore = renderStore;
        this.layerStore = layerStore;
        this.timeStore = timeStore;
        this.cartoonFeature = cartoonFeature;
        this.messageBus = messageBus;
        this.audioStore = audioStore;
        this.localRepository = localRepository;
        this.historyStore = historyStore;
        this.colorStore = colorStore;
        this.componentRegistry = componentRegistry;
        this.localDatabase = localDatabase;
        this.errorLogger = errorLogger;
        this.downloadQueue = downloadQueue;
        this.downloadListener = downloadListener;
    }

    @Override
    public EditorViewModel2 get() {
        // The arguments follow newInstance's parameter order. Each provider type appears exactly
        // once in that list, so passing two of them in swapped positions fails to compile rather
        // than miswiring a field.
        return newInstance(this.application, this.localPushScheduler, this.codecConfig, this.dataSource, this.mediaSource, this.sessionStore, this.statisticsTracker, this.configStore, this.projectStore, this.trackStore, this.clipStore, this.soundStore, this.downloadManager, this.effectStore, this.ttsEngine, this.exportStore, this.renderStore, this.layerStore, this.timeStore, this.cartoonFeature, this.messageBus, this.audioStore, this.localRepository, this.historyStore, this.colorStore, this.componentRegistry, this.localDatabase, this.errorLogger, this.downloadQueue, this.downloadListener);
    }

    public static EditorViewModelFactory create(Provider<Application> application, Provider<LocalPushScheduler> localPushScheduler, Provider<VideoThumbnailCache> codecConfig, Provider<ProjectRepository> dataSource, Provider<FileCachePaths> mediaSource, Provider<VoiceChangerPool> sessionStore, Provider<StatisticsHub> statisticsTracker, Provider<ProjectNoticeManager> configStore, Provider<StickerRepository> projectStore, Provider<BackgroundRepository> trackStore, Provider<FilterRepository> clipStore, Provider<AudioRepository> soundStore, Provider<ContentDownloader> downloadManager, Provider<BridgeRepository> effectStore, Provider<TtsUsageStore> ttsEngine, Provider<PcmMixer> exportStore, Provider<FilterStrengthManager> renderStore, Provider<TakeHistoryManager> layerStore, Provider<WaterMarkPrefs> timeStore, Provider<CartoonProcessor> cartoonFeature, Provider<AnalyticsDispatcher> messageBus, Provider<WaveformCache> audioStore, Provider<DebugSettings> localRepository, Provider<UserAgentBuilder> historyStore, Provider<EditorFragment> colorStore, Provider<AppPreferences> componentRegistry, Provider<ExportPreferences> localDatabase, Provider<ErrorLogger> errorLogger, Provider<StickerBatchDownloader> downloadQueue, Provider<MediaDownloadManager> downloadListener) {
        // Takes the same argument order as the constructor and adds nothing beyond calling it.
        return new EditorViewModelFactory(application, localPushScheduler, codecConfig, dataSource, mediaSource, sessionStore, statisticsTracker, configStore, projectStore, trackStore, clipStore, soundStore, downloadManager, effectStore, ttsEngine, exportStore, renderStore, layerStore, timeStore, cartoonFeature, messageBus, audioStore, localRepository, historyStore, colorStore, componentRegistry, localDatabase, errorLogger, downloadQueue, downloadListener);
    }

    public static EditorViewModel2 newInstance(Provider<Application> application, Provider<LocalPushScheduler> localPushScheduler, Provider<VideoThumbnailCache> codecConfig, Provider<ProjectRepository> dataSource, Provider<FileCachePaths> mediaSource, Provider<VoiceChangerPool> sessionStore, Provider<StatisticsHub> statisticsTracker, Provider<ProjectNoticeManager> configStore, Provider<StickerRepository> projectStore, Provider<BackgroundRepository> trackStore, Provider<FilterRepository> clipStore, Provider<AudioRepository> soundStore, Provider<ContentDownloader> downloadManager, Provider<BridgeRepository> effectStore, Provider<TtsUsageStore> ttsEngine, Provider<PcmMixer> exportStore, Provider<FilterStrengthManager> renderStore, Provider<TakeHistoryManager> layerStore, Provider<WaterMarkPrefs> timeStore, Provider<CartoonProcessor> cartoonFeature, Provider<AnalyticsDispatcher> messageBus, Provider<WaveformCache> audioStore, Provider<DebugSettings> localRepository, Provider<UserAgentBuilder> historyStore, Provider<EditorFragment> colorStore, Provider<AppPreferences> componentRegistry, Provider<ExportPreferences> localDatabase, Provider<ErrorLogger> errorLogger, Provider<StickerBatchDownloader> downloadQueue, Provider<MediaDownloadManager> downloadListener) {
        // Each provider is read once, in the order of the setter calls below, so whatever a
        // binding creates on get() is created in that order. If any get() throws, the partly
        // filled view model is dropped and nothing is returned.
        EditorViewModel2 editorViewModel2 = new EditorViewModel2(application.get());
        EditorViewModelMembersInjector.setLocalPushScheduler(editorViewModel2, localPushScheduler.get());
        EditorViewModelMembersInjector.setCodecConfig(editorViewModel2, codecConfig.get());
        EditorViewModelMembersInjector.setDataSource(editorViewModel2, dataSource.get());
        EditorViewModelMembersInjector.setMediaSource(editorViewModel2, mediaSource.get());
        EditorViewModelMembersInjector.setSessionStore(editorViewModel2, sessionStore.get());
        EditorViewModelMembersInjector.setStatisticsTracker(editorViewModel2, statisticsTracker.get());
        EditorViewModelMembersInjector.setConfigStore(editorViewModel2, configStore.get());
        EditorViewModelMembersInjector.setProjectStore(editorViewModel2, projectStore.get());
        EditorViewModelMembersInjector.setTrackStore(editorViewModel2, trackStore.get());
        EditorViewModelMembersInjector.setClipStore(editorViewModel2, clipStore.get());
        EditorViewModelMembersInjector.setSoundStore(editorViewModel2, soundStore.get());
        EditorViewModelMembersInjector.setDownloadManager(editorViewModel2, downloadManager.get());
        EditorViewModelMembersInjector.setEffectStore(editorViewModel2, effectStore.get());
        EditorViewModelMembersInjector.setTtsEngine(editorViewModel2, ttsEngine.get());
        EditorViewModelMembersInjector.setExportStore(editorViewModel2, exportStore.get());
        EditorViewModelMembersInjector.setRenderStore(editorViewModel2, renderStore.get());
        EditorViewModelMembersInjector.setLayerStore(editorViewModel2, layerStore.get());
        EditorViewModelMembersInjector.setTimeStore(editorViewModel2, timeStore.get());
        EditorViewModelMembersInjector.setCartoonFeature(editorViewModel2, cartoonFeature.get());
        EditorViewModelMembersInjector.setMessageBus(editorViewModel2, messageBus.get());
        EditorViewModelMembersInjector.setAudioStore(editorViewModel2, audioStore.get());
        EditorViewModelMembersInjector.setLocalRepository(editorViewModel2, localRepository.get());
        EditorViewModelMembersInjector.setHistoryStore(editorViewModel2, historyStore.get());
        EditorViewModelMembersInjector.setColorStore(editorViewModel2, colorStore.get());
        EditorViewModelMembersInjector.setComponentRegistry(editorViewModel2, componentRegistry.get());
        EditorViewModelMembersInjector.setLocalDatabase(editorViewModel2, localDatabase.get());
        EditorViewModelMembersInjector.setErrorLogger(editorViewModel2, errorLogger.get());
        EditorViewModelMembersInjector.setDownloadQueue(editorViewModel2, downloadQueue.get());
        EditorViewModelMembersInjector.setDownloadListener(editorViewModel2, downloadListener.get());
        // Must stay after every setter, so that setupSubscriptions runs only once all twenty-nine
        // injected fields are assigned. Moving it higher would run it before the remaining fields
        // are set.
        EditorViewModelMembersInjector.finishInjection(editorViewModel2);
        return editorViewModel2;
    }
}
