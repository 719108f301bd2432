package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.SampleProjectHistory
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.SampleTemplateInfo
import com.quavetia.stuckyi.presentation.localpush.LocalPushData
import unnamed.lh5
import unnamed.ph5
import unnamed.wh5

/**
 * Projects are looked up by a String id, while project histories are deleted by a Long projectId.
 */
interface ProjectDao {

    fun insertProject(project: Project)

    fun clearProjects()

    fun getProject(projectId: String): wh5<Project>

    fun observeProjects(): lh5<List<Project>>

    fun deleteProject(projectId: String)

    fun insertSampleProjectHistory(sampleProjectHistory: SampleProjectHistory)

    fun deleteProjectHistory(projectId: Long)

    fun observeSampleProjectHistories(): lh5<List<SampleProjectHistory>>

    fun insertSampleTemplate(sampleTemplateInfo: SampleTemplateInfo)

    fun observeSampleTemplatesByProject(projectId: String): ph5<List<SampleTemplateInfo>>

    fun observeSampleTemplates(templateId: Long, projectId: Long): ph5<List<SampleTemplateInfo>>

    fun deleteSampleTemplates(projectId: String)

    fun getLocalPushData(projectId: String): wh5<LocalPushData>

    fun insertLocalPush(localPushData: LocalPushData)
}
