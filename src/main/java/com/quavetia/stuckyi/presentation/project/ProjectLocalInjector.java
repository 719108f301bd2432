/*
 * Completes an existing SampleProjectViewModel: injectMembers assigns its API prefs, project
 * repository, sample prefs and template repository from providers, then calls initialize, which
 * calls observeTemplates on the view model. ProjectLocalFactory reuses the same static setters and
 * initialize after constructing the view model itself, so both paths end with the same fields set.
 * The static methods carry all the logic; an instance only holds providers.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.SamplePrefs;

import dagger.MembersInjector;

import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

public final class ProjectLocalInjector implements MembersInjector<SampleProjectViewModel> {
    private final Provider<ApiPrefs> apiPrefsProvider;
    private final Provider<ProjectRepository> projectRepositoryProvider;
    private final Provider<SamplePrefs> samplePrefsProvider;
    private final Provider<TemplateRepository> templateRepositoryProvider;

    public ProjectLocalInjector(Provider<ApiPrefs> apiPrefsProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<SamplePrefs> samplePrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
        this.apiPrefsProvider = apiPrefsProvider;
        this.projectRepositoryProvider = projectRepositoryProvider;
        this.samplePrefsProvider = samplePrefsProvider;
        this.templateRepositoryProvider = templateRepositoryProvider;
    }

    @Override
    public void injectMembers(SampleProjectViewModel instance) {
        // Fields are assigned one after another as each provider is read; a provider that throws
        // leaves the later fields unset and initialize unreached.
        injectLocalData(instance, apiPrefsProvider.get());
        injectProjectRepository(instance, projectRepositoryProvider.get());
        injectSamplePrefs(instance, samplePrefsProvider.get());
        injectTemplateRepository(instance, templateRepositoryProvider.get());
        // Must stay after the four setters, so observeTemplates runs with every injected field
        // already in place.
        initialize(instance);
    }

    public static ProjectLocalInjector create(Provider<ApiPrefs> apiPrefsProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<SamplePrefs> samplePrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
        return new ProjectLocalInjector(apiPrefsProvider, projectRepositoryProvider, samplePrefsProvider, templateRepositoryProvider);
    }

    
    public static void injectLocalData(SampleProjectViewModel sampleProjectViewModel, ApiPrefs apiPrefs) {
        // ApiPrefs is stored in apiPreferences, though the setter is named for local data.
        sampleProjectViewModel.apiPreferences = apiPrefs;
    }
    
    /**
     * Despite its name, this assigns nothing; it calls observeTemplates, and nothing here tracks
     * whether that already ran, so each call invokes it again.
     */
    public static void initialize(SampleProjectViewModel sampleProjectViewModel) {
        sampleProjectViewModel.observeTemplates();
    }
    
    public static void injectProjectRepository(SampleProjectViewModel sampleProjectViewModel, ProjectRepository projectRepository) {
        sampleProjectViewModel.projectRepository = projectRepository;
    }
    
    public static void injectSamplePrefs(SampleProjectViewModel sampleProjectViewModel, SamplePrefs samplePrefs) {
        // Stored in samplePreferences.
        sampleProjectViewModel.samplePreferences = samplePrefs;
    }
    
    public static void injectTemplateRepository(SampleProjectViewModel sampleProjectViewModel, TemplateRepository templateRepository) {
        sampleProjectViewModel.templateRepository = templateRepository;
    }
}
