/*
 * Fills seven fields of a ProjectActivity: an analytics dispatcher, the scheme router and five
 * view models for banner, home, project, sample project and style. The component builds the
 * injector once through create; each injectMembers call fetches one value from each provider and
 * assigns it through a matching public static setter. The setters hold no state, so generated code
 * may call them without an injector to set a single field.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.home.HomeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ProjectActivityInjector implements MembersInjector<ProjectActivity> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<BannerViewModel> bannerViewModelProvider;
    private final Provider<HomeViewModel> homeViewModelProvider;
    private final Provider<ProjectViewModel> projectViewModelProvider;
    private final Provider<SampleProjectViewModel> sampleProjectViewModelProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;
    private final Provider<StyleViewModel> styleViewModelProvider;

    /**
     * The constructor only stores the providers and calls none of them; nothing is fetched until
     * injectMembers.
     */
    public ProjectActivityInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BannerViewModel> bannerViewModelProvider, Provider<HomeViewModel> homeViewModelProvider, Provider<ProjectViewModel> projectViewModelProvider, Provider<SampleProjectViewModel> sampleProjectViewModelProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<StyleViewModel> styleViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.bannerViewModelProvider = bannerViewModelProvider;
        this.homeViewModelProvider = homeViewModelProvider;
        this.projectViewModelProvider = projectViewModelProvider;
        this.sampleProjectViewModelProvider = sampleProjectViewModelProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
        this.styleViewModelProvider = styleViewModelProvider;
    }

    @Override
    public void injectMembers(ProjectActivity instance) {
        // Assignment follows the alphabetical order of the setter names, analytics first and style
        // view model last; each get runs right before its assignment, so a provider that throws
        // stops the sequence and leaves the later fields unset.
        injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
        injectBannerViewModel(instance, bannerViewModelProvider.get());
        injectHomeViewModel(instance, homeViewModelProvider.get());
        // The project view model comes from its own provider, separate from the banner and sample
        // project ones, so each field may hold an instance from a different scope.
        injectProjectViewModel(instance, projectViewModelProvider.get());
        injectSampleProjectViewModel(instance, sampleProjectViewModelProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
        injectStyleViewModel(instance, styleViewModelProvider.get());
    }

    public static ProjectActivityInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BannerViewModel> bannerViewModelProvider, Provider<HomeViewModel> homeViewModelProvider, Provider<ProjectViewModel> projectViewModelProvider, Provider<SampleProjectViewModel> sampleProjectViewModelProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<StyleViewModel> styleViewModelProvider) {
        return new ProjectActivityInjector(analyticsDispatcherProvider, bannerViewModelProvider, homeViewModelProvider, projectViewModelProvider, sampleProjectViewModelProvider, schemeRouter2Provider, styleViewModelProvider);
    }

    
    public static void injectAnalyticsDispatcher(ProjectActivity projectActivity, AnalyticsDispatcher analyticsDispatcher) {
        // The dispatcher goes into the activity's analyticsDispatcher field.
        projectActivity.analyticsDispatcher = analyticsDispatcher;
    }
    
    public static void injectBannerViewModel(ProjectActivity projectActivity, BannerViewModel bannerViewModel) {
        projectActivity.bannerViewModel = bannerViewModel;
    }
    
    public static void injectHomeViewModel(ProjectActivity projectActivity, HomeViewModel homeViewModel) {
        projectActivity.homeViewModel = homeViewModel;
    }
    
    public static void injectProjectViewModel(ProjectActivity projectActivity, ProjectViewModel projectViewModel) {
        projectActivity.projectViewModel = projectViewModel;
    }
    
    public static void injectSampleProjectViewModel(ProjectActivity projectActivity, SampleProjectViewModel sampleProjectViewModel) {
        projectActivity.sampleProjectViewModel = sampleProjectViewModel;
    }
    
    public static void injectScheme(ProjectActivity projectActivity, SchemeRouter2 schemeRouter2) {
        // The router goes into the activity's field named scheme.
        projectActivity.scheme = schemeRouter2;
    }
    
    public static void injectStyleViewModel(ProjectActivity projectActivity, StyleViewModel styleViewModel) {
        projectActivity.styleViewModel = styleViewModel;
    }
}
