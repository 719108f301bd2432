/*
 * Overwrites the given project's name with the title the view model resolves for its own project.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel

class ProjectNameUpdater(private val viewModel: StyleViewModel) : (Project) -> Unit {
    override fun invoke(updateProjectProperties: Project) {
        // Throws if the view model's project is still null.
        updateProjectProperties.name = viewModel.resolveProjectTitle(viewModel.project!!)
    }
}
