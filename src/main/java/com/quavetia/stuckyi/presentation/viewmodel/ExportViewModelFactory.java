package com.quavetia.stuckyi.presentation.viewmodel;

import android.app.Application;

import com.quavetia.stuckyi.common.component.StoragePermissionManager;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.MediaFolderRepository;
import unnamed.et5;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;

/**
 * Builds a new MediaPickerViewModel on every get(). The Application goes to the constructor and
 * five fields are assigned afterwards.
 */
public final class ExportViewModelFactory implements Factory<MediaPickerViewModel> {
    private final et5<Application> application;
    private final et5<MediaFolderRepository> exportConfig;
    private final et5<ProjectRepository> dataSource;
    private final et5<ProjectNoticeManager> configStore;
    private final et5<StoragePermissionManager> componentHolder;
    private final et5<AnalyticsDispatcher> messageBus;

    public ExportViewModelFactory(et5<Application> application, et5<MediaFolderRepository> exportConfig, et5<ProjectRepository> dataSource, et5<ProjectNoticeManager> configStore, et5<StoragePermissionManager> componentHolder, et5<AnalyticsDispatcher> messageBus) {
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

    public static ExportViewModelFactory create(et5<Application> application, et5<MediaFolderRepository> exportConfig, et5<ProjectRepository> dataSource, et5<ProjectNoticeManager> configStore, et5<StoragePermissionManager> componentHolder, et5<AnalyticsDispatcher> messageBus) {
        return new ExportViewModelFactory(application, exportConfig, dataSource, configStore, componentHolder, messageBus);
    }

    /**
     * Holders are read in parameter order. If any get() throws, no view model is returned and the
     * exception reaches the caller.
     */
    public static MediaPickerViewModel newInstance(et5<Application> application, et5<MediaFolderRepository> exportConfig, et5<ProjectRepository> dataSource, et5<ProjectNoticeManager> configStore, et5<StoragePermissionManager> componentHolder, et5<AnalyticsDispatcher> messageBus) {
        MediaPickerViewModel videoLoaderViewModel = new MediaPickerViewModel(application.get());
        ExportViewModelMembersInjector.setExportConfig(videoLoaderViewModel, exportConfig.get());
        ExportViewModelMembersInjector.setDataSource(videoLoaderViewModel, dataSource.get());
        ExportViewModelMembersInjector.setConfigStore(videoLoaderViewModel, configStore.get());
        ExportViewModelMembersInjector.setComponentHolder(videoLoaderViewModel, componentHolder.get());
        ExportViewModelMembersInjector.setMessageBus(videoLoaderViewModel, messageBus.get());
        // Must follow the five setters. It calls requestMediaPermission, which would otherwise run
        // before permissionMediator and the other fields are assigned.
        ExportViewModelMembersInjector.finishInjection(videoLoaderViewModel);
        return videoLoaderViewModel;
    }
}
