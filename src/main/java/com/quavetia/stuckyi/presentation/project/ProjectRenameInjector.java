package com.quavetia.stuckyi.presentation.project;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * The two setters are independent of each other, and a null argument is stored as given.
 */
public final class ProjectRenameInjector implements MembersInjector<ProjectRenameActivity> {
    
    public static void injectAnalyticsDispatcher(ProjectRenameActivity projectRenameActivity, AnalyticsDispatcher analyticsDispatcher) {
        projectRenameActivity.analyticsExecutor = analyticsDispatcher;
    }
    
    /**
     * ProjectViewModel2 is stored in projectRenameViewModel.
     */
    public static void injectProjectRenameViewModel(ProjectRenameActivity projectRenameActivity, ProjectViewModel2 projectViewModel2) {
        projectRenameActivity.projectRenameViewModel = projectViewModel2;
    }
}
