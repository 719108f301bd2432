/*
 * Builds a ProjectViewModel2 by constructing it with the Application and then setting its project
 * and template repositories through ProjectRepositoryInjector's static setters. Providers are
 * stored at construction and read on each get, so each get returns a new view model with both
 * repositories set. Unlike the factories for ProjectViewModel and SampleProjectViewModel, no
 * initialize step follows.
 */
package com.quavetia.stuckyi.presentation.project;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;
import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

public final class ProjectRepositoryFactory implements Factory<ProjectViewModel2> {
    
    private final Provider<Application> applicationProvider;
    
    private final Provider<ProjectRepository> projectRepositoryProvider;
    
    private final Provider<TemplateRepository> templateRepositoryProvider;
    
    public ProjectRepositoryFactory(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3) {
        applicationProvider = provider;
        projectRepositoryProvider = provider2;
        templateRepositoryProvider = provider3;
    }
    
    public static ProjectRepositoryFactory create(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3) {
        return new ProjectRepositoryFactory(provider, provider2, provider3);
    }
    
    /**
     * Named newInstance, but it takes providers and performs the field assignments as well as the
     * construction.
     */
    public static ProjectViewModel2 newInstance(Provider<Application> provider, Provider<ProjectRepository> provider2, Provider<TemplateRepository> provider3) {
        // Only the Application goes through the constructor; the two repositories are assigned
        // right after.
        ProjectViewModel2 projectViewModel2 = new ProjectViewModel2(provider.get());
        ProjectRepositoryInjector.injectProjectRepository(projectViewModel2, provider2.get());
        ProjectRepositoryInjector.injectTemplateRepository(projectViewModel2, provider3.get());
        return projectViewModel2;
    }
    
    @Override
    public ProjectViewModel2 get() {
        // A new view model per call; nothing is cached.
        return newInstance(applicationProvider, projectRepositoryProvider, templateRepositoryProvider);
    }
}
