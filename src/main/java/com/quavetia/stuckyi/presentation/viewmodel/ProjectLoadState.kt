/*
 * Tracks how a project was opened as one of four states, starting at NONE; setNewProject and
 * setLoadResult overwrite it, and the two queries test for the new-project and failed-load states.
 */
package com.quavetia.stuckyi.presentation.viewmodel

class ProjectLoadState {
    private enum class LoadState {
        NONE,
        NEW_PROJECT,
        LOAD_SUCCESS,
        LOAD_FAIL
    }

    private var state: LoadState = LoadState.NONE

    fun isNewProject(): Boolean {
        return state == LoadState.NEW_PROJECT
    }

    fun isLoadFail(): Boolean {
        return state == LoadState.LOAD_FAIL
    }

    /**
     * Each call replaces the previous state, so whichever of this or setNewProject runs last
     * decides the answers.
     */
    fun setLoadResult(success: Boolean) {
        state = if (success) {
            LoadState.LOAD_SUCCESS
        } else {
            LoadState.LOAD_FAIL
        }
    }

    fun setNewProject() {
        state = LoadState.NEW_PROJECT
    }
}
