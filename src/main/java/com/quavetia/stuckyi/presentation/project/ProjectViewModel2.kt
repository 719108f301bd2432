package com.quavetia.stuckyi.presentation.project

import android.app.Application
import androidx.lifecycle.a
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import unnamed.ProjectRepository
import unnamed.TemplateRepository
import unnamed.ch5
import unnamed.wh5
import unnamed.ws5

class ProjectViewModel2(application: Application) : a(application) {

    /**
     * Both repositories must be assigned before any method is called, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var projectRepository: ProjectRepository

    lateinit var templateRepository: TemplateRepository

    fun getProject(projectId: String): wh5<Project> =
        projectRepository.loadProject(projectId)

    fun getTemplateMeta(templateMetaId: String): wh5<TemplateMeta> =
        templateRepository.getTemplateMeta(templateMetaId)

    /**
     * Loads, renames and saves the project. Nothing is returned, so callers cannot tell when or
     * whether the save finished.
     */
    fun renameProject(projectId: String, name: String) {
        projectRepository.loadProject(projectId)
            .B(ws5.c())
            .r(ch5.d())
            .i {
                it.name = name
                projectRepository.saveProject(it)
            }
            .x()
    }

    /**
     * Same flow for a template title.
     */
    fun renameTemplate(templateMetaId: String, name: String) {
        templateRepository.getTemplateMeta(templateMetaId)
            .B(ws5.c())
            .r(ch5.d())
            .i {
                it.templateTitle = name
                templateRepository.saveTemplateMeta(it, false)
            }
            .x()
    }
}
