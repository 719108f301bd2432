package com.quavetia.stuckyi.presentation.project;

import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.BridgeRepository;
import unnamed.NewContentBadgeHelper;
import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

/**
 * The setters are independent and may run in any order; only initialize has an ordering rule.
 */
public final class ProjectViewModelInjector implements MembersInjector<ProjectViewModel> {
    
    public static void injectAnalyticsDispatcher(ProjectViewModel projectViewModel, AnalyticsDispatcher analyticsDispatcher) {
        projectViewModel.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectBridgeRepository(ProjectViewModel projectViewModel, BridgeRepository bridgeRepository) {
        // The BridgeRepository is stored in trackRepository.
        projectViewModel.trackRepository = bridgeRepository;
    }
    
    /**
     * This sets no field; it starts subscribeToLists. Call it only after every setter has run, as
     * ProjectViewModelFactory.newInstance does.
     */
    public static void initialize(ProjectViewModel projectViewModel) {
        projectViewModel.subscribeToLists();
    }
    
    public static void injectNewContentBadgeHelper(ProjectViewModel projectViewModel, NewContentBadgeHelper newContentBadgeHelper) {
        // The badge helper is stored in newContentNoticeRepository.
        projectViewModel.newContentNoticeRepository = newContentBadgeHelper;
    }
    
    public static void injectProjectRepository(ProjectViewModel projectViewModel, ProjectRepository projectRepository) {
        projectViewModel.projectRepository = projectRepository;
    }
    
    public static void injectLocalPush(ProjectViewModel projectViewModel, LocalPushScheduler localPushScheduler) {
        projectViewModel.localPushController = localPushScheduler;
    }
    
    public static void injectTemplateRepository(ProjectViewModel projectViewModel, TemplateRepository templateRepository) {
        projectViewModel.templateRepository = templateRepository;
    }
    
    public static void injectTtsUsageStore(ProjectViewModel projectViewModel, TtsUsageStore ttsUsageStore) {
        // The TtsUsageStore is stored in ttsRepository.
        projectViewModel.ttsRepository = ttsUsageStore;
    }
}
