/*
 * Holds the static field setters and the post-injection hook that
 * ExportViewModelFactory.newInstance uses for MediaPickerViewModel. The factory calls every setter
 * once and then finishInjection, which calls requestMediaPermission. The instance injectMembers
 * has an empty body, so only those static calls assign fields or trigger the permission request.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.common.component.StoragePermissionManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.MediaFolderRepository;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;

/**
 * Static setters for MediaPickerViewModel, each writing one field directly. setExportConfig writes
 * mediaLoaderRepository and setComponentHolder writes permissionMediator.
 */
public final class ExportViewModelMembersInjector implements MembersInjector<MediaPickerViewModel> {
    /**
     * Leaves the view model untouched, so a MediaPickerViewModel not built through newInstance
     * gets no fields and no permission request from this method.
     */
    @Override
    public void injectMembers(MediaPickerViewModel videoLoaderViewModel) {
    }

    public static void setExportConfig(MediaPickerViewModel videoLoaderViewModel, MediaFolderRepository mediaFolderRepository) {
        videoLoaderViewModel.mediaLoaderRepository = mediaFolderRepository;
    }

    public static void setDataSource(MediaPickerViewModel videoLoaderViewModel, ProjectRepository projectRepository) {
        videoLoaderViewModel.projectRepository = projectRepository;
    }

    public static void setConfigStore(MediaPickerViewModel videoLoaderViewModel, ProjectNoticeManager projectNoticeManager) {
        videoLoaderViewModel.noticeRepository = projectNoticeManager;
    }

    public static void setComponentHolder(MediaPickerViewModel videoLoaderViewModel, StoragePermissionManager storagePermissionManager) {
        videoLoaderViewModel.permissionMediator = storagePermissionManager;
    }

    public static void setMessageBus(MediaPickerViewModel videoLoaderViewModel, AnalyticsDispatcher analyticsDispatcher) {
        videoLoaderViewModel.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Calls requestMediaPermission on every invocation, so a second call repeats the request.
     */
    public static void finishInjection(MediaPickerViewModel videoLoaderViewModel) {
        videoLoaderViewModel.requestMediaPermission();
    }
}
