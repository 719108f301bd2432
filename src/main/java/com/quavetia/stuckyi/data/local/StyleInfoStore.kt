package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ProjectStyleInfo
import com.quavetia.stuckyi.data.local.model.StyleInfo
import unnamed.lh5
import unnamed.wh5

interface StyleInfoStore {
    val allStyleInfos: lh5<List<StyleInfo>>

    fun clear()

    /**
     * The wrapped result is nullable, so callers must handle a null StyleInfo; findProjectStyle
     * likewise.
     */
    fun findStyleInfo(styleId: Long): wh5<StyleInfo?>

    fun findProjectStyle(projectId: String): wh5<ProjectStyleInfo?>

    fun saveStyleInfo(styleInfo: StyleInfo)

    fun insertProjectStyle(projectStyleInfo: ProjectStyleInfo)

    fun deleteProjectStyle(projectId: String)
}
