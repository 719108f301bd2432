package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ProjectCover
import java.io.FileNotFoundException
import unnamed.ProjectTrimSaveUtils
import unnamed.EmptyResultException
import io.reactivex.Single

interface ProjectCoverDao {

    fun observeProjectCover(id: String): Single<ProjectCover> =
        Single.defer { Single.just(getProjectCoverWithDefaults(id)) }

    fun getProjectCover(id: String): ProjectCover?

    fun deleteProjectCover(id: String)

    fun insertProjectCover(projectCover: ProjectCover)

    fun clearProjectCovers()

    // Media play info and trims missing from the stored row are read back from the saved cover files.
    @Throws(FileNotFoundException::class)
    fun getProjectCoverWithDefaults(id: String): ProjectCover {
        // A missing row is thrown as EmptyResultException instead of being returned as null.
        val projectCover = getProjectCover(id)
            ?: throw EmptyResultException("Query returned empty result set: SELECT * FROM projectCover WHERE id LIKE ?")

        // Null and empty lists both trigger the file load. This matches the row that
        // resetProjectCover stores with empty lists.
        if (projectCover.mediaPlayInfoList.isNullOrEmpty()) {
            projectCover.mediaPlayInfoList =
                ProjectTrimSaveUtils.loadMediaPlayInfo(id, ProjectTrimSaveUtils.coverDir)
        }

        if (projectCover.trims.isNullOrEmpty()) {
            projectCover.trims = ProjectTrimSaveUtils.loadTrims(id, ProjectTrimSaveUtils.coverDir)
        }

        return projectCover
    }

    /**
     * Removes both the saved cover files and the stored row for the id.
     */
    fun deleteProjectCoverAndFiles(id: String) {
        ProjectTrimSaveUtils.deleteCover(id)
        deleteProjectCover(id)
    }

    // Saves the full cover to files and stores a row without trims and media play info.
    fun resetProjectCover(projectCover: ProjectCover) {
        // The files are written before the row is inserted, so a reader that finds the row can
        // load the trims from them.
        ProjectTrimSaveUtils.saveProjectCoverToFile(projectCover)

        // Only projectId, timeline and selectedMediaType are kept in the row. The empty lists make
        // getProjectCoverWithDefaults load them from files.
        ProjectCover(projectCover.projectId).apply {
            trims = emptyList()
            mediaPlayInfoList = emptyList()
            timeline = projectCover.timeline
            selectedMediaType = projectCover.selectedMediaType
            insertProjectCover(this)
        }
    }
}
