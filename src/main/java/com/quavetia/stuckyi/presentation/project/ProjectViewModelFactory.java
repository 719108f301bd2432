/*
 * Builds a ProjectViewModel for Dagger: the constructor takes only the Application, and the seven
 * other dependencies (project, template and bridge repositories, TTS usage store, local push
 * scheduler, analytics dispatcher, badge helper) are assigned afterwards through
 * ProjectViewModelInjector's static setters. The last step is ProjectViewModelInjector.initialize,
 * which calls subscribeToLists on the view model. Providers are kept from construction and read on
 * every get, so every get yields a separate, fully wired instance.
 */
package com.quavetia.stuckyi.presentation.project;

import android.app.Application;

import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.BridgeRepository;
import unnamed.NewContentBadgeHelper;
import javax.inject.Provider;
import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

public final class ProjectViewModelFactory implements Factory<ProjectViewModel> {
    
    private final Provider<Application> applicationProvider;
    
    private final Provider<NewContentBadgeHelper> newContentBadgeHelperProvider;
    
    private final Provider<TemplateRepository> templateRepositoryProvider;
    
    private final Provider<BridgeRepository> bridgeRepositoryProvider;
    
    private final Provider<ProjectRepository> projectRepositoryProvider;
    
    private final Provider<LocalPushScheduler> localPushSchedulerProvider;
    
    private final Provider<TtsUsageStore> ttsUsageStoreProvider;
    
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    
    /**
     * Arguments arrive in the order application, project repository, template repository, bridge
     * repository, TTS store, local push, analytics, badge helper; create and newInstance take the
     * same order.
     */
    public ProjectViewModelFactory(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3, Provider<BridgeRepository> provider4, Provider<TtsUsageStore> provider5, Provider<LocalPushScheduler> provider6, Provider<AnalyticsDispatcher> provider7, Provider<NewContentBadgeHelper> provider8) {
        applicationProvider = provider;
        projectRepositoryProvider = provider2;
        templateRepositoryProvider = provider3;
        bridgeRepositoryProvider = provider4;
        ttsUsageStoreProvider = provider5;
        localPushSchedulerProvider = provider6;
        analyticsDispatcherProvider = provider7;
        newContentBadgeHelperProvider = provider8;
    }
    
    public static ProjectViewModelFactory create(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3, Provider<BridgeRepository> provider4, Provider<TtsUsageStore> provider5, Provider<LocalPushScheduler> provider6, Provider<AnalyticsDispatcher> provider7, Provider<NewContentBadgeHelper> provider8) {
        return new ProjectViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8);
    }
    
    public static ProjectViewModel newInstance(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3, Provider<BridgeRepository> provider4, Provider<TtsUsageStore> provider5, Provider<LocalPushScheduler> provider6, Provider<AnalyticsDispatcher> provider7, Provider<NewContentBadgeHelper> provider8) {
        // Only the Application goes through the constructor; the remaining dependencies arrive by
        // field assignment below.
        ProjectViewModel projectViewModel = new ProjectViewModel(provider.get());
        ProjectViewModelInjector.injectProjectRepository(projectViewModel, provider2.get());
        ProjectViewModelInjector.injectTemplateRepository(projectViewModel, provider3.get());
        // The bridge repository is stored in the view model's trackRepository field.
        ProjectViewModelInjector.injectBridgeRepository(projectViewModel, provider4.get());
        ProjectViewModelInjector.injectTtsUsageStore(projectViewModel, provider5.get());
        ProjectViewModelInjector.injectLocalPush(projectViewModel, provider6.get());
        ProjectViewModelInjector.injectAnalyticsDispatcher(projectViewModel, provider7.get());
        ProjectViewModelInjector.injectNewContentBadgeHelper(projectViewModel, provider8.get());
        // Called after all seven setters, so subscribeToLists runs with every injected field
        // assigned; moving it up would run it with some still unset.
        ProjectViewModelInjector.initialize(projectViewModel);
        return projectViewModel;
    }
    
    @Override
    public ProjectViewModel get() {
        // A new view model per get; this factory keeps no instance.
        return newInstance(applicationProvider, projectRepositoryProvider, templateRepositoryProvider, bridgeRepositoryProvider, ttsUsageStoreProvider, localPushSchedulerProvider, analyticsDispatcherProvider, newContentBadgeHelperProvider);
    }
}
