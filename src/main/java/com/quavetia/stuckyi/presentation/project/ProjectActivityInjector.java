package com.quavetia.stuckyi.presentation.project;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.home.HomeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * These are seven independent field setters for ProjectActivity. None checks for null, and their
 * call order does not matter.
 */
public final class ProjectActivityInjector implements MembersInjector<ProjectActivity> {
    
    public static void injectAnalyticsDispatcher(ProjectActivity projectActivity, AnalyticsDispatcher analyticsDispatcher) {
        projectActivity.analyticsDispatcher = analyticsDispatcher;
    }
    
    /**
     * Two factories in this package produce a BannerViewModel; this setter stores whichever
     * instance it is given.
     */
    public static void injectBannerViewModel(ProjectActivity projectActivity, BannerViewModel bannerViewModel) {
        projectActivity.bannerViewModel = bannerViewModel;
    }
    
    public static void injectHomeViewModel(ProjectActivity projectActivity, HomeViewModel homeViewModel) {
        projectActivity.homeViewModel = homeViewModel;
    }
    
    public static void injectProjectViewModel(ProjectActivity projectActivity, ProjectViewModel projectViewModel) {
        projectActivity.projectViewModel = projectViewModel;
    }
    
    /**
     * The sample view model stored here is fully initialized only if it came through
     * provideInstance.
     */
    public static void injectSampleProjectViewModel(ProjectActivity projectActivity, SampleProjectViewModel sampleProjectViewModel) {
        projectActivity.sampleProjectViewModel = sampleProjectViewModel;
    }
    
    public static void injectScheme(ProjectActivity projectActivity, SchemeRouter2 schemeRouter2) {
        projectActivity.scheme = schemeRouter2;
    }
    
    public static void injectStyleViewModel(ProjectActivity projectActivity, StyleViewModel styleViewModel) {
        projectActivity.styleViewModel = styleViewModel;
    }
}
