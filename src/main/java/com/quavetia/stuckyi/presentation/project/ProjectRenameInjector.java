/*
 * Fills the analytics dispatcher and ProjectViewModel2 fields of a ProjectRenameActivity, reading
 * one value from each provider per injectMembers call and passing it to a static setter that
 * generated code may also call directly.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ProjectRenameInjector implements MembersInjector<ProjectRenameActivity> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<ProjectViewModel2> projectViewModel2Provider;

    public ProjectRenameInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<ProjectViewModel2> projectViewModel2Provider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.projectViewModel2Provider = projectViewModel2Provider;
    }

    @Override
    public void injectMembers(ProjectRenameActivity instance) {
        // Dispatcher before view model; if the second provider throws, the activity keeps only the
        // dispatcher.
        injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
        injectProjectRenameViewModel(instance, projectViewModel2Provider.get());
    }

    public static ProjectRenameInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<ProjectViewModel2> projectViewModel2Provider) {
        return new ProjectRenameInjector(analyticsDispatcherProvider, projectViewModel2Provider);
    }

    
    public static void injectAnalyticsDispatcher(ProjectRenameActivity projectRenameActivity, AnalyticsDispatcher analyticsDispatcher) {
        // Stored in analyticsExecutor.
        projectRenameActivity.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectProjectRenameViewModel(ProjectRenameActivity projectRenameActivity, ProjectViewModel2 projectViewModel2) {
        // ProjectViewModel2 lands in the field projectRenameViewModel.
        projectRenameActivity.projectRenameViewModel = projectViewModel2;
    }
}
