/*
 * Dagger members injector for StoreItemDetailActivity: injectMembers reads four providers once
 * each and stores the results in the activity through the static setters. There is no
 * initialization call afterward, and each setter is a single field assignment without validation.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import javax.inject.Provider;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProjectRepository;

public final class StoreItemDetailActivityMembersInjector implements MembersInjector<StoreItemDetailActivity> {
    /**
     * Feeds analyticsExecutor.
     */
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    /**
     * Feeds internalFileProvider, via injectMediaPlayer.
     */
    private final Provider<FileCachePaths> fileCachePathsProvider;
    /**
     * Feeds projectRepository, via injectPlaybackController.
     */
    private final Provider<ProjectRepository> projectRepositoryProvider;
    /**
     * Feeds storeItemDetailViewModel.
     */
    private final Provider<StoreDetailViewModel> storeDetailViewModelProvider;

    public StoreItemDetailActivityMembersInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<StoreDetailViewModel> storeDetailViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.projectRepositoryProvider = projectRepositoryProvider;
        this.storeDetailViewModelProvider = storeDetailViewModelProvider;
    }

    @Override
    public void injectMembers(StoreItemDetailActivity instance) {
        // Order follows the field declarations; since the four setters write distinct fields,
        // reordering them changes only the order in which the providers are asked.
        injectNavigator(instance, analyticsDispatcherProvider.get());
        injectMediaPlayer(instance, fileCachePathsProvider.get());
        injectPlaybackController(instance, projectRepositoryProvider.get());
        injectPresenter(instance, storeDetailViewModelProvider.get());
    }

    /**
     * Static equivalent of the constructor; the four provider types are distinct, so misordered
     * arguments fail to compile.
     */
    public static StoreItemDetailActivityMembersInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<StoreDetailViewModel> storeDetailViewModelProvider) {
        return new StoreItemDetailActivityMembersInjector(analyticsDispatcherProvider, fileCachePathsProvider, projectRepositoryProvider, storeDetailViewModelProvider);
    }

    /**
     * Writes the AnalyticsDispatcher into analyticsExecutor.
     */
    public static void injectNavigator(StoreItemDetailActivity storeItemDetailActivity, AnalyticsDispatcher analyticsDispatcher) {
        storeItemDetailActivity.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Writes the FileCachePaths into internalFileProvider.
     */
    public static void injectMediaPlayer(StoreItemDetailActivity storeItemDetailActivity, FileCachePaths fileCachePaths) {
        storeItemDetailActivity.internalFileProvider = fileCachePaths;
    }

    /**
     * Writes the ProjectRepository into projectRepository.
     */
    public static void injectPlaybackController(StoreItemDetailActivity storeItemDetailActivity, ProjectRepository projectRepository) {
        storeItemDetailActivity.projectRepository = projectRepository;
    }

    /**
     * Writes the StoreDetailViewModel into storeItemDetailViewModel; the value is whatever the
     * provider's binding yields, shared or not.
     */
    public static void injectPresenter(StoreItemDetailActivity storeItemDetailActivity, StoreDetailViewModel storeDetailViewModel) {
        storeItemDetailActivity.storeItemDetailViewModel = storeDetailViewModel;
    }
}
