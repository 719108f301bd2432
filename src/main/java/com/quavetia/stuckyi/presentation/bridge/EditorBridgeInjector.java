/*
 * Wires a BridgeChooserFragment with an AnalyticsDispatcher, five view models, a FileCachePaths, a
 * SchemeRouter2 and a StoreRepository, each read from its Provider when injectMembers runs.
 * Factories in this package produce exactly these five view model types: PlayerProvider,
 * AppBridgeProvider, EditorViewModelProvider, TimelineViewModelProvider and
 * ExportViewModelProvider. The Providers actually used are chosen by whoever calls the
 * constructor.
 */
package com.quavetia.stuckyi.presentation.bridge;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.StoreViewModel;
import unnamed.StoreRepository;
import javax.inject.Provider;

/**
 * Fills nine fields of BridgeChooserFragment and makes no init call. The order of the inject calls
 * only decides the order in which get() runs on each Provider field.
 */
public final class EditorBridgeInjector implements MembersInjector<BridgeChooserFragment> {
    /**
     * The parameter order differs from the order injectMembers fetches in. For example,
     * bridgeViewModel is the third parameter but is fetched sixth, after the three other view
     * models from the editor side.
     */
    public EditorBridgeInjector(Provider<AnalyticsDispatcher> analyticsExecutor,
            Provider<StoreViewModel> bridgeStoreViewModel,
            Provider<BridgeViewModel> bridgeViewModel,
            Provider<FileCachePaths> internalFileProvider,
            Provider<SchemeRouter2> schemeDispatcher,
            Provider<StoreRepository> loadingHelper,
            Provider<EditorViewModel2> mediaViewModel,
            Provider<PipTrimViewModel> pipViewModel,
            Provider<MediaPickerViewModel> videoLoaderViewModel) {
        this.analyticsExecutor = analyticsExecutor;
        this.bridgeStoreViewModel = bridgeStoreViewModel;
        this.bridgeViewModel = bridgeViewModel;
        this.internalFileProvider = internalFileProvider;
        this.schemeDispatcher = schemeDispatcher;
        this.loadingHelper = loadingHelper;
        this.mediaViewModel = mediaViewModel;
        this.pipViewModel = pipViewModel;
        this.videoLoaderViewModel = videoLoaderViewModel;
    }

    @Override
    public void injectMembers(BridgeChooserFragment instance) {
        injectEventHub(instance, analyticsExecutor.get());
        injectPlayer(instance, bridgeStoreViewModel.get());
        injectEditorViewModel(instance, mediaViewModel.get());
        injectTimelineViewModel(instance, pipViewModel.get());
        injectExportViewModel(instance, videoLoaderViewModel.get());
        injectAppBridge(instance, bridgeViewModel.get());
        injectPluginRegistry(instance, internalFileProvider.get());
        injectSchemeRouter(instance, schemeDispatcher.get());
        injectNavigator(instance, loadingHelper.get());
    }

    /**
     * Each static setter is a plain field write with no null check. Method names do not always
     * match the field: injectPlayer writes bridgeStoreViewModel, injectExportViewModel writes
     * videoLoaderViewModel and injectNavigator writes storeRepository. Search by field when
     * tracing a value.
     */
    public static void injectEventHub(BridgeChooserFragment instance,
            AnalyticsDispatcher analyticsExecutor) {
        instance.analyticsDispatcher = analyticsExecutor;
    }

    public static void injectPlayer(BridgeChooserFragment instance,
            StoreViewModel bridgeStoreViewModel) {
        instance.bridgeStoreViewModel = bridgeStoreViewModel;
    }

    public static void injectEditorViewModel(BridgeChooserFragment instance,
            EditorViewModel2 mediaViewModel) {
        instance.mediaViewModel = mediaViewModel;
    }

    public static void injectTimelineViewModel(BridgeChooserFragment instance,
            PipTrimViewModel pipViewModel) {
        instance.pipViewModel = pipViewModel;
    }

    public static void injectExportViewModel(BridgeChooserFragment instance,
            MediaPickerViewModel videoLoaderViewModel) {
        instance.videoLoaderViewModel = videoLoaderViewModel;
    }

    /**
     * Receives whatever BridgeViewModel the Provider gives. With AppBridgeProvider, that value
     * comes from BridgeViewModelModule and is null-checked; with AppBridgeFactory, it is a freshly
     * built and initialised view model.
     */
    public static void injectAppBridge(BridgeChooserFragment instance,
            BridgeViewModel bridgeViewModel) {
        instance.bridgeViewModel = bridgeViewModel;
    }

    public static void injectPluginRegistry(BridgeChooserFragment instance,
            FileCachePaths internalFileProvider) {
        instance.internalFileProvider = internalFileProvider;
    }

    public static void injectSchemeRouter(BridgeChooserFragment instance,
            SchemeRouter2 schemeDispatcher) {
        instance.schemeDispatcher = schemeDispatcher;
    }

    public static void injectNavigator(BridgeChooserFragment instance,
            StoreRepository loadingHelper) {
        instance.storeRepository = loadingHelper;
    }

    /**
     * Fields pair with constructor parameters by type, not by name. For example, loadingHelper
     * carries the StoreRepository and is written by injectNavigator.
     */
    private final Provider<AnalyticsDispatcher> analyticsExecutor;

    private final Provider<StoreViewModel> bridgeStoreViewModel;

    private final Provider<BridgeViewModel> bridgeViewModel;

    private final Provider<FileCachePaths> internalFileProvider;

    private final Provider<SchemeRouter2> schemeDispatcher;

    private final Provider<StoreRepository> loadingHelper;

    private final Provider<EditorViewModel2> mediaViewModel;

    private final Provider<PipTrimViewModel> pipViewModel;

    private final Provider<MediaPickerViewModel> videoLoaderViewModel;
}
