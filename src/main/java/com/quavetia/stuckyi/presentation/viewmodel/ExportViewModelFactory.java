/*
 * Wires a MediaPickerViewModel for Dagger. get() forwards the six stored providers to the static
 * newInstance, which fills the fields through ExportViewModelMembersInjector and then calls
 * finishInjection. That makes requestMediaPermission run on the new object before it is returned.
 * create merely forwards to the constructor, and the factory keeps no view model between calls.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.common.component.StoragePermissionManager;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.MediaFolderRepository;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;

/**
 * Builds a new MediaPickerViewModel on every get(). The Application goes to the constructor and
 * five fields are assigned afterwards.
 */
public final class ExportViewModelFactory implements Factory<MediaPickerViewModel> {
    /**
     * This is the only provider the constructor sees; MediaPickerViewModel receives the rest
     * through setters.
     */
    private final Provider<Application> application;
    private final Provider<MediaFolderRepository> exportConfig;
    private final Provider<ProjectRepository> dataSource;
    private final Provider<ProjectNoticeManager> configStore;
    /**
     * Its StoragePermissionManager is assigned before finishInjection, so it is already in place
     * when requestMediaPermission is called.
     */
    private final Provider<StoragePermissionManager> componentHolder;
    private final Provider<AnalyticsDispatcher> messageBus;

    /**
     * Only stores the providers; none is called until get(), where a null one fails with a
     * NullPointerException.
     */
    public ExportViewModelFactory(Provider<Application> application, Provider<MediaFolderRepository> exportConfig, Provider<ProjectRepository> dataSource, Provider<ProjectNoticeManager> configStore, Provider<StoragePermissionManager> componentHolder, Provider<AnalyticsDispatcher> messageBus) {
        this.application = application;
        this.exportConfig = exportConfig;
        this.dataSource = dataSource;
        this.configStore = configStore;
        this.componentHolder = componentHolder;
        this.messageBus = messageBus;
    }

    @Override
    public MediaPickerViewModel get() {
        return newInstance(this.application, this.exportConfig, this.dataSource, this.configStore, this.componentHolder, this.messageBus);
    }

    public static ExportViewModelFactory create(Provider<Application> application, Provider<MediaFolderRepository> exportConfig, Provider<ProjectRepository> dataSource, Provider<ProjectNoticeManager> configStore, Provider<StoragePermissionManager> componentHolder, Provider<AnalyticsDispatcher> messageBus) {
        return new ExportViewModelFactory(application, exportConfig, dataSource, configStore, componentHolder, messageBus);
    }

    public static MediaPickerViewModel newInstance(Provider<Application> application, Provider<MediaFolderRepository> exportConfig, Provider<ProjectRepository> dataSource, Provider<ProjectNoticeManager> configStore, Provider<StoragePermissionManager> componentHolder, Provider<AnalyticsDispatcher> messageBus) {
        // The local is named videoLoaderViewModel but is the MediaPickerViewModel being built.
        // Each provider is read once, in parameter order, and if one throws, nothing is returned.
        MediaPickerViewModel videoLoaderViewModel = new MediaPickerViewModel(application.get());
        ExportViewModelMembersInjector.setExportConfig(videoLoaderViewModel, exportConfig.get());
        ExportViewModelMembersInjector.setDataSource(videoLoaderViewModel, dataSource.get());
        ExportViewModelMembersInjector.setConfigStore(videoLoaderViewModel, configStore.get());
        ExportViewModelMembersInjector.setComponentHolder(videoLoaderViewModel, componentHolder.get());
        ExportViewModelMembersInjector.setMessageBus(videoLoaderViewModel, messageBus.get());
        // Kept last, so that requestMediaPermission runs only after all five fields are assigned.
        // If it throws, the factory returns nothing.
        ExportViewModelMembersInjector.finishInjection(videoLoaderViewModel);
        return videoLoaderViewModel;
    }
}
