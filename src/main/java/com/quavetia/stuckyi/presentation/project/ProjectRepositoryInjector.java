package com.quavetia.stuckyi.presentation.project;

import dagger.MembersInjector;

import unnamed.ProjectRepository;
import unnamed.TemplateRepository;

/**
 * These two setters are independent of each other; a null repository is stored as given.
 */
public final class ProjectRepositoryInjector implements MembersInjector<ProjectViewModel2> {
    
    public static void injectProjectRepository(ProjectViewModel2 projectViewModel2, ProjectRepository projectRepository) {
        projectViewModel2.projectRepository = projectRepository;
    }
    
    /**
     * Both repositories must be set before ProjectViewModel2 is used, as
     * ProjectRepositoryFactory.newInstance does.
     */
    public static void injectTemplateRepository(ProjectViewModel2 projectViewModel2, TemplateRepository templateRepository) {
        projectViewModel2.templateRepository = templateRepository;
    }
}
