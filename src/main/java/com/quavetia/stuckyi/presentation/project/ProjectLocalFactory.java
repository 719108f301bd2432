/*
 * Builds a SampleProjectViewModel for Dagger: it constructs the view model with the Application,
 * then fills its project repository, template repository, API prefs and sample prefs through
 * ProjectLocalInjector's static setters, and finally calls the initialize step. The providers are
 * held from construction and read on each get, so every get produces a new, fully wired view
 * model. newInstance is a shorter path that only runs the constructor.
 */
package com.quavetia.stuckyi.presentation.project;

import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.SamplePrefs;

import dagger.internal.Factory;

import javax.inject.Provider;
import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

public final class ProjectLocalFactory implements Factory<SampleProjectViewModel> {
    
    private final Provider<Application> applicationProvider;
    
    private final Provider<ApiPrefs> localDataProvider;
    
    private final Provider<ProjectRepository> projectRepositoryProvider;
    
    private final Provider<TemplateRepository> templateRepositoryProvider;
    
    private final Provider<SamplePrefs> samplePrefsProvider;
    
    /**
     * The parameter order (application, project repository, template repository, API prefs, sample
     * prefs) differs from the field order; each argument is stored in the field of its type.
     */
    public ProjectLocalFactory(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3, Provider<ApiPrefs> provider4, Provider<SamplePrefs> provider5) {
        applicationProvider = provider;
        projectRepositoryProvider = provider2;
        templateRepositoryProvider = provider3;
        localDataProvider = provider4;
        samplePrefsProvider = provider5;
    }
    
    public static ProjectLocalFactory create(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3, Provider<ApiPrefs> provider4, Provider<SamplePrefs> provider5) {
        return new ProjectLocalFactory(provider, provider2, provider3, provider4, provider5);
    }
    
    /**
     * Unlike provideInstance, this sets none of the four fields and does not call initialize, so
     * the result has only what its constructor gives it.
     */
    public static SampleProjectViewModel newInstance(Application application) {
        return new SampleProjectViewModel(application);
    }
    
    public static SampleProjectViewModel provideInstance(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3, Provider<ApiPrefs> provider4, Provider<SamplePrefs> provider5) {
        // The Application is the only constructor argument; every other dependency arrives by
        // field assignment afterwards.
        SampleProjectViewModel sampleProjectViewModel = new SampleProjectViewModel(provider.get());
        ProjectLocalInjector.injectProjectRepository(sampleProjectViewModel, provider2.get());
        ProjectLocalInjector.injectTemplateRepository(sampleProjectViewModel, provider3.get());
        ProjectLocalInjector.injectLocalData(sampleProjectViewModel, provider4.get());
        ProjectLocalInjector.injectSamplePrefs(sampleProjectViewModel, provider5.get());
        // Runs last so that observeTemplates is called only after all four fields are assigned;
        // moving it earlier would call it with some fields still unset.
        ProjectLocalInjector.initialize(sampleProjectViewModel);
        return sampleProjectViewModel;
    }
    
    @Override
    public SampleProjectViewModel get() {
        // Each get builds a separate view model; no instance is kept here.
        return provideInstance(applicationProvider, projectRepositoryProvider, templateRepositoryProvider, localDataProvider, samplePrefsProvider);
    }
}
