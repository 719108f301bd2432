/*
 * Assigns the project and template repositories of an existing ProjectViewModel2 from providers.
 * ProjectRepositoryFactory uses the same static setters after building the view model, so both
 * routes set the two fields the same way.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

public final class ProjectRepositoryInjector implements MembersInjector<ProjectViewModel2> {
    private final Provider<ProjectRepository> projectRepositoryProvider;
    private final Provider<TemplateRepository> templateRepositoryProvider;

    public ProjectRepositoryInjector(Provider<ProjectRepository> projectRepositoryProvider, Provider<TemplateRepository> templateRepositoryProvider) {
        this.projectRepositoryProvider = projectRepositoryProvider;
        this.templateRepositoryProvider = templateRepositoryProvider;
    }

    @Override
    public void injectMembers(ProjectViewModel2 instance) {
        // Project repository first, then template repository; no initialize call follows, unlike
        // the injectors for ProjectViewModel and SampleProjectViewModel.
        injectProjectRepository(instance, projectRepositoryProvider.get());
        injectTemplateRepository(instance, templateRepositoryProvider.get());
    }

    public static ProjectRepositoryInjector create(Provider<ProjectRepository> projectRepositoryProvider, Provider<TemplateRepository> templateRepositoryProvider) {
        // Holds only the providers; nothing is read until injectMembers.
        return new ProjectRepositoryInjector(projectRepositoryProvider, templateRepositoryProvider);
    }

    
    public static void injectProjectRepository(ProjectViewModel2 projectViewModel2, ProjectRepository projectRepository) {
        projectViewModel2.projectRepository = projectRepository;
    }
    
    public static void injectTemplateRepository(ProjectViewModel2 projectViewModel2, TemplateRepository templateRepository) {
        projectViewModel2.templateRepository = templateRepository;
    }
}
