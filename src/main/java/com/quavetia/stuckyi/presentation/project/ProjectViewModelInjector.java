/*
 * Completes an existing ProjectViewModel: injectMembers reads seven providers, writes each result
 * into a field through a public static setter, then calls initialize, which calls
 * subscribeToLists. ProjectViewModelFactory uses the same setters and initialize after
 * constructing the view model, so both paths reach the same wiring, though they assign the fields
 * in different orders. Several setters write fields whose names differ from their types, as noted
 * beside each setter.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.BridgeRepository;
import unnamed.NewContentBadgeHelper;
import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

public final class ProjectViewModelInjector implements MembersInjector<ProjectViewModel> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<BridgeRepository> bridgeRepositoryProvider;
    private final Provider<NewContentBadgeHelper> newContentBadgeHelperProvider;
    private final Provider<ProjectRepository> projectRepositoryProvider;
    private final Provider<LocalPushScheduler> localPushSchedulerProvider;
    private final Provider<TemplateRepository> templateRepositoryProvider;
    private final Provider<TtsUsageStore> ttsUsageStoreProvider;

    public ProjectViewModelInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BridgeRepository> bridgeRepositoryProvider, Provider<NewContentBadgeHelper> newContentBadgeHelperProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> localPushSchedulerProvider, Provider<TemplateRepository> templateRepositoryProvider, Provider<TtsUsageStore> ttsUsageStoreProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.bridgeRepositoryProvider = bridgeRepositoryProvider;
        this.newContentBadgeHelperProvider = newContentBadgeHelperProvider;
        this.projectRepositoryProvider = projectRepositoryProvider;
        this.localPushSchedulerProvider = localPushSchedulerProvider;
        this.templateRepositoryProvider = templateRepositoryProvider;
        this.ttsUsageStoreProvider = ttsUsageStoreProvider;
    }

    @Override
    public void injectMembers(ProjectViewModel instance) {
        // Each provider is read just before its assignment; if one throws, the fields after it
        // stay unassigned and initialize is never reached.
        injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
        injectBridgeRepository(instance, bridgeRepositoryProvider.get());
        injectNewContentBadgeHelper(instance, newContentBadgeHelperProvider.get());
        injectProjectRepository(instance, projectRepositoryProvider.get());
        injectLocalPush(instance, localPushSchedulerProvider.get());
        injectTemplateRepository(instance, templateRepositoryProvider.get());
        injectTtsUsageStore(instance, ttsUsageStoreProvider.get());
        // Kept after all seven setters so that subscribeToLists sees every injected field already
        // set.
        initialize(instance);
    }

    public static ProjectViewModelInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BridgeRepository> bridgeRepositoryProvider, Provider<NewContentBadgeHelper> newContentBadgeHelperProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> localPushSchedulerProvider, Provider<TemplateRepository> templateRepositoryProvider, Provider<TtsUsageStore> ttsUsageStoreProvider) {
        return new ProjectViewModelInjector(analyticsDispatcherProvider, bridgeRepositoryProvider, newContentBadgeHelperProvider, projectRepositoryProvider, localPushSchedulerProvider, templateRepositoryProvider, ttsUsageStoreProvider);
    }

    
    public static void injectAnalyticsDispatcher(ProjectViewModel projectViewModel, AnalyticsDispatcher analyticsDispatcher) {
        // Stored in analyticsExecutor.
        projectViewModel.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectBridgeRepository(ProjectViewModel projectViewModel, BridgeRepository bridgeRepository) {
        // Stored in trackRepository.
        projectViewModel.trackRepository = bridgeRepository;
    }
    
    /**
     * Assigns nothing; it only calls subscribeToLists, and nothing here records whether that
     * already happened, so each call invokes it again.
     */
    public static void initialize(ProjectViewModel projectViewModel) {
        projectViewModel.subscribeToLists();
    }
    
    public static void injectNewContentBadgeHelper(ProjectViewModel projectViewModel, NewContentBadgeHelper newContentBadgeHelper) {
        // The badge helper goes into newContentNoticeRepository.
        projectViewModel.newContentNoticeRepository = newContentBadgeHelper;
    }
    
    public static void injectProjectRepository(ProjectViewModel projectViewModel, ProjectRepository projectRepository) {
        projectViewModel.projectRepository = projectRepository;
    }
    
    public static void injectLocalPush(ProjectViewModel projectViewModel, LocalPushScheduler localPushScheduler) {
        // The scheduler goes into localPushController.
        projectViewModel.localPushController = localPushScheduler;
    }
    
    public static void injectTemplateRepository(ProjectViewModel projectViewModel, TemplateRepository templateRepository) {
        projectViewModel.templateRepository = templateRepository;
    }
    
    public static void injectTtsUsageStore(ProjectViewModel projectViewModel, TtsUsageStore ttsUsageStore) {
        // The TTS usage store goes into ttsRepository.
        projectViewModel.ttsRepository = ttsUsageStore;
    }
}
