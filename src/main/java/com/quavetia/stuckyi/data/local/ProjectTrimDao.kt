/*
 * Joins a stored project trim row with trim data kept in files through ProjectTrimSaveUtils. Reads
 * fetch the row by id, fill empty media play info, and for the detailed load also empty trims and
 * a text style, from the trim directory. The Single wrappers defer this work until subscription.
 * resetProjectTrim writes the full data to file and leaves a bare row that the detailed loader
 * refills, and deleteProjectTrimFiles removes the files and then the row.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ProjectTrim
import unnamed.ProjectTrimSaveUtils
import unnamed.EmptyResultException
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.FileNotFoundException

interface ProjectTrimDao {
    fun observeAllProjectTrims(): Flowable<List<ProjectTrim>>

    fun getProjectTrim(id: String): ProjectTrim?

    fun observeProjectTrimList(id: String): Flowable<List<ProjectTrim>>

    // Loads the media play info from file when the stored row has none
    @Throws(FileNotFoundException::class)
    fun getProjectTrimWithMediaInfo(id: String): ProjectTrim {
        // A missing row throws NullPointerException here, not the EmptyResultException thrown by
        // getProjectTrimWithDetails.
        val projectTrim = getProjectTrim(id)!!
        // Only an empty list triggers the file load; a non-empty stored list is returned
        // unchanged.
        if (projectTrim.mediaPlayInfoList.isEmpty()) {
            projectTrim.mediaPlayInfoList = ProjectTrimSaveUtils.loadMediaPlayInfo(id, ProjectTrimSaveUtils.trimDir)
        }

        return projectTrim
    }

    /**
     * Single.defer runs the lookup and file read when a subscriber arrives, on the subscribing
     * thread. Any exception thrown, including the null assertion, is emitted as onError instead of
     * escaping.
     */
    fun observeProjectTrimFromFile(id: String): Single<ProjectTrim> = Single.defer {
        Single.just(getProjectTrimWithMediaInfo(id))
    }

    fun observeImportedProjectTrim(id: String): Single<ProjectTrim> = Single.defer {
        Single.just(getProjectTrimWithDetails(id))
    }

    // Fills in the parts kept in files when the stored row lacks them
    @Throws(FileNotFoundException::class)
    fun getProjectTrimWithDetails(id: String): ProjectTrim {
        val projectTrim = getProjectTrim(id)
            ?: throw EmptyResultException("Query returned empty result set: SELECT * FROM projecttrim WHERE id LIKE ?")

        // Unlike getProjectTrimWithMediaInfo, this also fills trims and treats a null list as
        // missing.
        if (projectTrim.mediaPlayInfoList.isNullOrEmpty()) {
            projectTrim.mediaPlayInfoList = ProjectTrimSaveUtils.loadMediaPlayInfo(id, ProjectTrimSaveUtils.trimDir)
        }

        if (projectTrim.trims.isNullOrEmpty()) {
            projectTrim.trims = ProjectTrimSaveUtils.loadTrims(id, ProjectTrimSaveUtils.trimDir)
        }

        // The text style is read from file on every call and replaces the stored value when
        // present. A null result keeps the row's own style.
        val basicTextStyle = ProjectTrimSaveUtils.loadBasicTextStyle(id)
        if (basicTextStyle != null) {
            projectTrim.basicTextStyle = basicTextStyle
        }

        return projectTrim
    }

    fun insertProjectTrim(projectTrim: ProjectTrim)

    fun insertProjectTrims(projectTrims: List<ProjectTrim>): List<Long>

    fun deleteProjectTrim(id: String)

    fun deleteProjectTrimFiles(id: String) {
        // The files are removed before the row.
        ProjectTrimSaveUtils.deleteTrim(id)
        deleteProjectTrim(id)
    }

    // Saves the full trim to file and keeps only a bare row in the database
    fun resetProjectTrim(projectTrim: ProjectTrim) {
        ProjectTrimSaveUtils.saveProjectTrimToFile(projectTrim)

        // The bare row keeps only the id, with empty lists and no text style, so
        // getProjectTrimWithDetails later reloads trims and media info from the file written
        // above.
        val newProjectTrim = ProjectTrim(projectTrim.id).apply {
            this.trims = emptyList()
            this.mediaPlayInfoList = emptyList()
            this.basicTextStyle = null
        }

        insertProjectTrim(newProjectTrim)
    }

    fun clearProjectTrims()
}
