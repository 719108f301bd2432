package com.quavetia.stuckyi.presentation.store.detail;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProjectRepository;

/**
 * Method names differ from the fields they fill, so check the assigned field.
 */
public final class StoreItemDetailActivityMembersInjector implements MembersInjector<StoreItemDetailActivity> {
    public static void injectNavigator(StoreItemDetailActivity storeItemDetailActivity, AnalyticsDispatcher analyticsDispatcher) {
        storeItemDetailActivity.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * injectMediaPlayer fills internalFileProvider with the FileCachePaths.
     */
    public static void injectMediaPlayer(StoreItemDetailActivity storeItemDetailActivity, FileCachePaths fileCachePaths) {
        storeItemDetailActivity.internalFileProvider = fileCachePaths;
    }

    /**
     * injectPlaybackController fills projectRepository.
     */
    public static void injectPlaybackController(StoreItemDetailActivity storeItemDetailActivity, ProjectRepository projectRepository) {
        storeItemDetailActivity.projectRepository = projectRepository;
    }

    public static void injectPresenter(StoreItemDetailActivity storeItemDetailActivity, StoreDetailViewModel storeDetailViewModel) {
        storeItemDetailActivity.storeItemDetailViewModel = storeDetailViewModel;
    }
}
