/*
 * Sets up a CoverFragment by reading each stored Provider once and writing the result into a
 * fragment field. The values are seven view models, a TemplateLoader, a Glide RequestManager,
 * DebugSettings, two downloaders, a VideoThumbnailCache, a SchemeRouter2 and AppPreferences.
 * Several of the view model types match Fragment-based factories in this package; for example,
 * CoverViewModelProvider gives StickerTrimViewModel and CoverSessionProvider gives
 * StickerViewModel2. Which Provider feeds each field is decided by whoever calls the constructor.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager;
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader;
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

import unnamed.StickerViewModel2;

/**
 * Fills sixteen CoverFragment fields and makes no init call. The order of the calls below only
 * decides the order in which get() runs on each Provider field.
 */
public final class CoverEditorInjector implements MembersInjector<CoverFragment> {
    /**
     * Parameter names follow the fragment fields, not the types or setters. For example,
     * viewModelFactory carries a CoverTemplateViewModel and is written by injectCoverController.
     */
    public CoverEditorInjector(Provider<CoverTemplateViewModel> viewModelFactory,
            Provider<StickerTrimViewModel> stickerViewModel,
            Provider<StickerViewModel2> coverSessionViewModel,
            Provider<EditorViewModel2> editorViewModel,
            Provider<ColorPickerViewModel> colorPicker,
            Provider<TextEditorViewModel> textEditorViewModel,
            Provider<EffectAdjustViewModel> effectAdjuster,
            Provider<CoverEditViewModel> coverViewModel,
            Provider<TemplateLoader> templateLoader,
            Provider<RequestManager> glideManager,
            Provider<DebugSettings> localDataSource,
            Provider<StickerDownloadManager> downloader,
            Provider<ContentDownloader> downloadManager,
            Provider<VideoThumbnailCache> codecManager,
            Provider<SchemeRouter2> schemeDispatcher,
            Provider<AppPreferences> componentHelper) {
        this.viewModelFactory = viewModelFactory;
        this.stickerViewModel = stickerViewModel;
        this.coverSessionViewModel = coverSessionViewModel;
        this.editorViewModel = editorViewModel;
        this.colorPicker = colorPicker;
        this.textEditorViewModel = textEditorViewModel;
        this.effectAdjuster = effectAdjuster;
        this.coverViewModel = coverViewModel;
        this.templateLoader = templateLoader;
        this.glideManager = glideManager;
        this.localDataSource = localDataSource;
        this.downloader = downloader;
        this.downloadManager = downloadManager;
        this.codecManager = codecManager;
        this.schemeDispatcher = schemeDispatcher;
        this.componentHelper = componentHelper;
    }

    @Override
    public void injectMembers(CoverFragment instance) {
        injectCoverController(instance, viewModelFactory.get());
        injectCoverViewModel(instance, stickerViewModel.get());
        injectCoverSession(instance, coverSessionViewModel.get());
        injectEditorViewModel(instance, editorViewModel.get());
        injectColorPicker(instance, colorPicker.get());
        injectCoverEffectViewModel(instance, textEditorViewModel.get());
        injectAdjustController(instance, effectAdjuster.get());
        injectCoverPreviewLoader(instance, coverViewModel.get());
        injectTemplateLoader(instance, templateLoader.get());
        injectImageLoader(instance, glideManager.get());
        injectLocalCoverStore(instance, localDataSource.get());
        injectDownloadQueue(instance, downloader.get());
        injectDownloadManager(instance, downloadManager.get());
        injectCodecRegistry(instance, codecManager.get());
        injectSchemeRouter(instance, schemeDispatcher.get());
        injectComponentHost(instance, componentHelper.get());
    }

    /**
     * The CoverTemplateViewModel may come from CoverControllerFactory, which builds and
     * initialises a new one, or from CoverPresenterProvider through CoverViewModelModule3. Either
     * way it is stored as received.
     */
    public static void injectCoverController(CoverFragment instance,
            CoverTemplateViewModel viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    /**
     * Method names here do not follow the fields. injectCoverViewModel writes stickerViewModel,
     * injectCoverEffectViewModel writes textEditorViewModel, and injectCoverPreviewLoader writes
     * coverViewModel.
     */
    public static void injectCoverViewModel(CoverFragment instance,
            StickerTrimViewModel stickerViewModel) {
        instance.stickerViewModel = stickerViewModel;
    }

    public static void injectCoverSession(CoverFragment instance,
            StickerViewModel2 coverSessionViewModel) {
        instance.coverSessionViewModel = coverSessionViewModel;
    }

    /**
     * EditorViewModel2 is returned by both CoverEditorViewModelLoader, through
     * CoverViewModelModule, and CoverEditorViewModelProvider, through CoverViewModelModule3. The
     * Provider given to the constructor picks which one is stored.
     */
    public static void injectEditorViewModel(CoverFragment instance,
            EditorViewModel2 editorViewModel) {
        instance.editorViewModel = editorViewModel;
    }

    public static void injectColorPicker(CoverFragment instance, ColorPickerViewModel colorPicker) {
        instance.colorPicker = colorPicker;
    }

    public static void injectCoverEffectViewModel(CoverFragment instance,
            TextEditorViewModel textEditorViewModel) {
        instance.textEditorViewModel = textEditorViewModel;
    }

    /**
     * EffectAdjustViewModel is the type AdjustControllerProvider supplies through
     * CoverViewModelModule3.provideAdjustViewModel.
     */
    public static void injectAdjustController(CoverFragment instance,
            EffectAdjustViewModel effectAdjuster) {
        instance.effectAdjuster = effectAdjuster;
    }

    /**
     * CoverPreviewProvider and CoverScreenProvider both return CoverEditViewModel, from different
     * module methods, and CoverPreviewFactory builds one directly. The wiring decides which lands
     * in coverViewModel.
     */
    public static void injectCoverPreviewLoader(CoverFragment instance,
            CoverEditViewModel coverViewModel) {
        instance.coverViewModel = coverViewModel;
    }

    public static void injectTemplateLoader(CoverFragment instance, TemplateLoader templateLoader) {
        instance.templateLoader = templateLoader;
    }

    /**
     * Stores the RequestManager unchanged in glideManager.
     */
    public static void injectImageLoader(CoverFragment instance, RequestManager glideManager) {
        instance.glideManager = glideManager;
    }

    public static void injectLocalCoverStore(CoverFragment instance,
            DebugSettings localDataSource) {
        instance.localDataSource = localDataSource;
    }

    /**
     * The two downloaders are kept apart by type: StickerDownloadManager goes to downloader and
     * ContentDownloader to downloadManager. Swapping the two calls would not compile.
     */
    public static void injectDownloadQueue(CoverFragment instance,
            StickerDownloadManager downloader) {
        instance.downloader = downloader;
    }

    public static void injectDownloadManager(CoverFragment instance,
            ContentDownloader downloadManager) {
        instance.downloadManager = downloadManager;
    }

    public static void injectCodecRegistry(CoverFragment instance,
            VideoThumbnailCache codecManager) {
        instance.codecManager = codecManager;
    }

    public static void injectSchemeRouter(CoverFragment instance, SchemeRouter2 schemeDispatcher) {
        instance.schemeDispatcher = schemeDispatcher;
    }

    public static void injectComponentHost(CoverFragment instance, AppPreferences componentHelper) {
        instance.componentHelper = componentHelper;
    }

    /**
     * Held as Providers, so nothing is created until injectMembers runs, and each call asks them
     * again.
     */
    private final Provider<CoverTemplateViewModel> viewModelFactory;

    private final Provider<StickerTrimViewModel> stickerViewModel;

    private final Provider<StickerViewModel2> coverSessionViewModel;

    private final Provider<EditorViewModel2> editorViewModel;

    private final Provider<ColorPickerViewModel> colorPicker;

    private final Provider<TextEditorViewModel> textEditorViewModel;

    private final Provider<EffectAdjustViewModel> effectAdjuster;

    private final Provider<CoverEditViewModel> coverViewModel;

    private final Provider<TemplateLoader> templateLoader;

    private final Provider<RequestManager> glideManager;

    private final Provider<DebugSettings> localDataSource;

    private final Provider<StickerDownloadManager> downloader;

    private final Provider<ContentDownloader> downloadManager;

    private final Provider<VideoThumbnailCache> codecManager;

    private final Provider<SchemeRouter2> schemeDispatcher;

    private final Provider<AppPreferences> componentHelper;
}
