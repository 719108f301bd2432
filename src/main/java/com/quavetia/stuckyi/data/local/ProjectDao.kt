/*
 * Declares persistence for projects, sample project histories, sample templates and local push
 * data, with Single for one-shot reads and Flowable for observed lists. Projects are keyed by
 * String ids, while deleteProjectHistory takes a Long. Both observeSampleTemplates methods return
 * Single, so each emits one result rather than following later changes.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.SampleProjectHistory
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.SampleTemplateInfo
import com.quavetia.stuckyi.presentation.localpush.LocalPushData
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

interface ProjectDao {

    fun insertProject(project: Project)

    fun clearProjects()

    fun getProject(projectId: String): Single<Project>

    fun observeProjects(): Flowable<List<Project>>

    fun deleteProject(projectId: String)

    fun insertSampleProjectHistory(sampleProjectHistory: SampleProjectHistory)

    fun deleteProjectHistory(projectId: Long)

    fun observeSampleProjectHistories(): Flowable<List<SampleProjectHistory>>

    fun insertSampleTemplate(sampleTemplateInfo: SampleTemplateInfo)

    fun observeSampleTemplatesByProject(projectId: String): Single<List<SampleTemplateInfo>>

    fun observeSampleTemplatesByTemplate(templateId: Long, templateVersion: Long): Single<List<SampleTemplateInfo>>

    fun deleteSampleTemplates(projectId: String)

    fun getLocalPushData(projectId: String): Single<LocalPushData>

    fun insertLocalPush(localPushData: LocalPushData)
}
