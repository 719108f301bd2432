/*
 * Writes EditorViewModel2's dependencies straight into its fields, one static method per field,
 * and finishInjection then calls setupSubscriptions. EditorViewModelFactory.newInstance calls
 * every setter once after construction and calls finishInjection last. The instance method
 * injectMembers has an empty body, so it neither sets fields nor triggers setupSubscriptions. No
 * setter checks its argument, and a second call overwrites the field, so the last value assigned
 * wins.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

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

import dagger.MembersInjector;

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

public final class EditorViewModelMembersInjector implements MembersInjector<EditorViewModel2> {
    /**
     * Leaves the object unchanged, so a view model built outside newInstance gets neither its
     * fields nor a setupSubscriptions call from this method.
     */
    @Override
    public void injectMembers(EditorViewModel2 editorViewModel2) {
    }

    /**
     * Setter names follow the factory parameter names, not the field they write.
     */
    public static void setLocalPushScheduler(EditorViewModel2 editorViewModel2, LocalPushScheduler localPushScheduler) {
        editorViewModel2.localPushScheduler = localPushScheduler;
    }

    public static void setCodecConfig(EditorViewModel2 editorViewModel2, VideoThumbnailCache videoThumbnailCache) {
        // Fills frameThumbnailProvider, the same field name that
        // TimelineViewModelMembersInjector.setCodecConfig fills on BackgroundViewModel.
        editorViewModel2.frameThumbnailProvider = videoThumbnailCache;
    }

    public static void setDataSource(EditorViewModel2 editorViewModel2, ProjectRepository projectRepository) {
        editorViewModel2.projectRepository = projectRepository;
    }

    public static void setMediaSource(EditorViewModel2 editorViewModel2, FileCachePaths fileCachePaths) {
        editorViewModel2.internalFileProvider = fileCachePaths;
    }

    /**
     * The parameter is named filterCache but holds the VoiceChangerPool that lands in
     * voiceChangerPool.
     */
    public static void setSessionStore(EditorViewModel2 editorViewModel2, VoiceChangerPool filterCache) {
        editorViewModel2.voiceChangerPool = filterCache;
    }

    public static void setStatisticsTracker(EditorViewModel2 editorViewModel2, StatisticsHub musicLogger) {
        editorViewModel2.musicLogger = musicLogger;
    }

    public static void setConfigStore(EditorViewModel2 editorViewModel2, ProjectNoticeManager projectNoticeManager) {
        editorViewModel2.noticeRepository = projectNoticeManager;
    }

    public static void setProjectStore(EditorViewModel2 editorViewModel2, StickerRepository stickerRepository) {
        editorViewModel2.stickerRepository = stickerRepository;
    }

    public static void setTrackStore(EditorViewModel2 editorViewModel2, BackgroundRepository backgroundRepository) {
        editorViewModel2.backgroundManager = backgroundRepository;
    }

    public static void setClipStore(EditorViewModel2 editorViewModel2, FilterRepository filterRepository) {
        // The FilterRepository goes into specialFilterRepository, not into a field named after its
        // type.
        editorViewModel2.specialFilterRepository = filterRepository;
    }

    public static void setSoundStore(EditorViewModel2 editorViewModel2, AudioRepository audioRepository) {
        editorViewModel2.audioRepository = audioRepository;
    }

    public static void setDownloadManager(EditorViewModel2 editorViewModel2, ContentDownloader contentDownloader) {
        editorViewModel2.contentDownloader = contentDownloader;
    }

    public static void setEffectStore(EditorViewModel2 editorViewModel2, BridgeRepository bridgeRepository) {
        editorViewModel2.bridgeRepository = bridgeRepository;
    }

    public static void setTtsEngine(EditorViewModel2 editorViewModel2, TtsUsageStore ttsUsageStore) {
        editorViewModel2.ttsRepository = ttsUsageStore;
    }

    public static void setExportStore(EditorViewModel2 editorViewModel2, PcmMixer pcmMixer) {
        editorViewModel2.pcmMixer = pcmMixer;
    }

    public static void setRenderStore(EditorViewModel2 editorViewModel2, FilterStrengthManager filterStrengthManager) {
        editorViewModel2.filterStrengthManager = filterStrengthManager;
    }

    public static void setLayerStore(EditorViewModel2 editorViewModel2, TakeHistoryManager takeHistoryManager) {
        // The TakeHistoryManager is kept in audioTakeLogHistoryRepository.
        editorViewModel2.audioTakeLogHistoryRepository = takeHistoryManager;
    }

    public static void setTimeStore(EditorViewModel2 editorViewModel2, WaterMarkPrefs waterMarkPrefs) {
        editorViewModel2.waterMarkPrefs = waterMarkPrefs;
    }

    public static void setCartoonFeature(EditorViewModel2 editorViewModel2, CartoonProcessor cartoonProcessor) {
        editorViewModel2.cartoonFeature = cartoonProcessor;
    }

    public static void setMessageBus(EditorViewModel2 editorViewModel2, AnalyticsDispatcher analyticsDispatcher) {
        // AnalyticsDispatcher goes to analyticsExecutor here, while the caption injector writes
        // the same type into implAnalyticsExecutor on EditorViewModel3.
        editorViewModel2.analyticsExecutor = analyticsDispatcher;
    }

    public static void setAudioStore(EditorViewModel2 editorViewModel2, WaveformCache waveformCache) {
        editorViewModel2.audioSamplingProvider = waveformCache;
    }

    public static void setLocalRepository(EditorViewModel2 editorViewModel2, DebugSettings debugSettings) {
        // DebugSettings is kept in localDataSource here, while the banner injector puts the same
        // type into a field named database.
        editorViewModel2.localDataSource = debugSettings;
    }

    public static void setHistoryStore(EditorViewModel2 editorViewModel2, UserAgentBuilder userAgentBuilder) {
        // UserAgentBuilder lands in deviceInfo here, whereas on EditorViewModel3 the same type
        // goes to stuckyiDeviceInfo.
        editorViewModel2.deviceInfo = userAgentBuilder;
    }

    public static void setColorStore(EditorViewModel2 editorViewModel2, EditorFragment editorFragment) {
        // An EditorFragment is stored in the view model's fileManager field.
        editorViewModel2.fileManager = editorFragment;
    }

    public static void setComponentRegistry(EditorViewModel2 editorViewModel2, AppPreferences appPreferences) {
        editorViewModel2.appPreferences = appPreferences;
    }

    public static void setLocalDatabase(EditorViewModel2 editorViewModel2, ExportPreferences exportPreferences) {
        editorViewModel2.exportPrefs = exportPreferences;
    }

    public static void setErrorLogger(EditorViewModel2 editorViewModel2, ErrorLogger errorLogger) {
        editorViewModel2.errorLogger = errorLogger;
    }

    public static void setDownloadQueue(EditorViewModel2 editorViewModel2, StickerBatchDownloader stickerBatchDownloader) {
        editorViewModel2.stickerBatchDownloader = stickerBatchDownloader;
    }

    public static void setDownloadListener(EditorViewModel2 editorViewModel2, MediaDownloadManager mediaDownloadManager) {
        editorViewModel2.mediaDownloadManager = mediaDownloadManager;
    }

    /**
     * EditorViewModelFactory.newInstance calls this once, after all twenty-nine setters. It only
     * forwards to setupSubscriptions, so each extra call runs setupSubscriptions again.
     */
    public static void finishInjection(EditorViewModel2 editorViewModel2) {
        editorViewModel2.setupSubscriptions();
    }
}
