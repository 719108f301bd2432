/*
 * Loads and renames projects and template metadata through injected repositories. The getters
 * return Singles for the caller to subscribe to, and the project Single is bridged from RxJava 3
 * to RxJava 2. The rename methods subscribe themselves: they load on the io scheduler, change the
 * name and save on the main thread, and only log failures.
 */
package com.quavetia.stuckyi.presentation.project

import android.app.Application
import android.util.Log
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import unnamed.ProjectRepository
import unnamed.TemplateRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProjectViewModel2 @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Field-injected, so it must be filled before any method runs or lateinit throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var projectRepository: ProjectRepository

    @Inject
    lateinit var templateRepository: TemplateRepository

    fun getProject(projectId: String): Single<Project> =
        RxJavaBridge.toV2Single(projectRepository.loadProject(projectId))

    fun getTemplateMeta(templateMetaId: String): Single<TemplateMeta> =
        templateRepository.getTemplateMeta(templateMetaId)

    fun renameProject(projectId: String, name: String) {
        RxJavaBridge.toV2Single(projectRepository.loadProject(projectId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // This runs after observeOn, so the edit and the save happen on the main thread.
                // An exception thrown here goes to the error lambda and is logged.
                it.name = name
                projectRepository.saveProject(it)
            }
            .subscribe({ }, { Log.e("ProjectViewModel2", "Failed to rename project", it) })
    }

    fun renameTemplate(templateMetaId: String, name: String) {
        templateRepository.getTemplateMeta(templateMetaId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // The meta is changed in place before it is passed to saveTemplateMeta.
                it.templateTitle = name
                templateRepository.saveTemplateMeta(it, false)
            }
            .subscribe({ }, { Log.e("ProjectViewModel2", "Failed to rename template", it) })
    }
}
