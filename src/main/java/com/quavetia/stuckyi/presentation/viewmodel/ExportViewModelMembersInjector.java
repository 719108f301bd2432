package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.common.component.StoragePermissionManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.MediaFolderRepository;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;

/**
 * Static setters for VideoLoaderViewModel, each writing one field directly. setExportConfig writes
 * mediaLoaderRepository and setComponentHolder writes permissionMediator.
 */
public final class ExportViewModelMembersInjector implements MembersInjector<VideoLoaderViewModel> {
    @Override
    public void injectMembers(VideoLoaderViewModel videoLoaderViewModel) {
    }

    public static void setExportConfig(VideoLoaderViewModel videoLoaderViewModel, MediaFolderRepository mediaFolderRepository) {
        videoLoaderViewModel.mediaLoaderRepository = mediaFolderRepository;
    }

    public static void setDataSource(VideoLoaderViewModel videoLoaderViewModel, ProjectRepository projectRepository) {
        videoLoaderViewModel.projectRepository = projectRepository;
    }

    public static void setConfigStore(VideoLoaderViewModel videoLoaderViewModel, ProjectNoticeManager projectNoticeManager) {
        videoLoaderViewModel.noticeRepository = projectNoticeManager;
    }

    public static void setComponentHolder(VideoLoaderViewModel videoLoaderViewModel, StoragePermissionManager storagePermissionManager) {
        videoLoaderViewModel.permissionMediator = storagePermissionManager;
    }

    public static void setMessageBus(VideoLoaderViewModel videoLoaderViewModel, AnalyticsDispatcher analyticsDispatcher) {
        videoLoaderViewModel.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Calls requestMediaPermission. The factory reaches it only after all five setters have run.
     */
    public static void finishInjection(VideoLoaderViewModel videoLoaderViewModel) {
        videoLoaderViewModel.requestMediaPermission();
    }
}
