/*
 * Declares how callers get a fragment placed in a container of a given FragmentManager: either
 * built from a full Project plus display flags, or built from only a project id.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quavetia.stuckyi.data.local.model.Project

interface FragmentProvider {
    fun createProjectFragment(
        fragmentManager: FragmentManager,
        containerId: Int,
        project: Project,
        isFirstLoad: Boolean,
        isRetakeButtonEnabled: Boolean,
        isChooseBackgroundBeforeDrawing: Boolean,
        isSingleSceneProject: Boolean,
        shouldGoToFeedWhenCompleteRendering: Boolean
    ): Fragment

    fun createFragmentById(fragmentManager: FragmentManager, containerId: Int, projectId: Long): Fragment
}
