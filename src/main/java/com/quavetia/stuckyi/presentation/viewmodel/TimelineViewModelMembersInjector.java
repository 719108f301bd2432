/*
 * Static setters and a post-injection hook for BackgroundViewModel.
 * TimelineViewModelFactory.newInstance calls them in a fixed order: the five setters, then
 * finishInjection, which calls loadBackgroundItems. injectMembers has an empty body, so it sets no
 * field and triggers no load.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.BackgroundRepository;
import unnamed.ProjectNoticeManager;

public final class TimelineViewModelMembersInjector implements MembersInjector<BackgroundViewModel> {
    @Override
    public void injectMembers(BackgroundViewModel backgroundViewModel) {
    }

    public static void setCodecConfig(BackgroundViewModel backgroundViewModel, VideoThumbnailCache videoThumbnailCache) {
        backgroundViewModel.frameThumbnailProvider = videoThumbnailCache;
    }

    public static void setConfigStore(BackgroundViewModel backgroundViewModel, ProjectNoticeManager projectNoticeManager) {
        // ProjectNoticeManager goes to noticeRepository, the same field name it fills on
        // EditorViewModel2 and MediaPickerViewModel.
        backgroundViewModel.noticeRepository = projectNoticeManager;
    }

    public static void setTrackStore(BackgroundViewModel backgroundViewModel, BackgroundRepository backgroundRepository) {
        backgroundViewModel.backgroundRepository = backgroundRepository;
    }

    public static void setLocalPreferences(BackgroundViewModel backgroundViewModel, ApiPrefs apiPrefs) {
        backgroundViewModel.apiPrefs = apiPrefs;
    }

    public static void setMessageBus(BackgroundViewModel backgroundViewModel, AnalyticsDispatcher analyticsDispatcher) {
        backgroundViewModel.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Only forwards to loadBackgroundItems, so every call runs it once more.
     */
    public static void finishInjection(BackgroundViewModel backgroundViewModel) {
        backgroundViewModel.loadBackgroundItems();
    }
}
