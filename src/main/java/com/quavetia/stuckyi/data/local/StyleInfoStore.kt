/*
 * Declares storage for style infos and per-project style links: a stream of all styles, nullable
 * lookups by style id or project id returned as Single, and save, insert, delete and clear
 * operations.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ProjectStyleInfo
import com.quavetia.stuckyi.data.local.model.StyleInfo
import io.reactivex.Flowable
import io.reactivex.Single

interface StyleInfoStore {
    val allStyleInfos: Flowable<List<StyleInfo>>

    fun clear()

    fun findStyleInfo(styleId: Long): Single<StyleInfo?>

    fun findProjectStyle(projectId: String): Single<ProjectStyleInfo?>

    fun saveStyleInfo(styleInfo: StyleInfo)

    fun insertProjectStyle(projectStyleInfo: ProjectStyleInfo)

    fun deleteProjectStyle(projectId: String)
}
