/*
 * Supplies the single MediaFragment for a container, built either for an id or for a project with
 * its playback and editing flags. Each method first builds a new fragment, then asks
 * ComponentUtil.addIfAbsent to add it under MediaFragment.TAG. When that reports false, the
 * fragment already shown is returned and the new one is left unused.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quavetia.stuckyi.common.component.util.ComponentUtil
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.editor.MediaFragment

class MediaFragmentFactory : FragmentProvider {
    override fun createFragmentById(
        fragmentManager: FragmentManager,
        containerId: Int,
        id: Long
    ): Fragment {
        val fragment = MediaFragment.createById(id)
        // When the fragment is not added, the one already registered under the tag is returned
        if (!ComponentUtil.addIfAbsent(fragmentManager, containerId, MediaFragment.TAG) { fragment }) {
            return fragmentManager.findFragmentByTag(MediaFragment.TAG)!!
        }
        return fragment
    }

    override fun createProjectFragment(
        fragmentManager: FragmentManager,
        containerId: Int,
        project: Project,
        autoPlay: Boolean,
        shouldRestoreVolume: Boolean,
        needHandleEditInfo: Boolean,
        needPipelineEnabledCheck: Boolean,
        needMediaSyncRatio: Boolean
    ): Fragment {
        val fragment = MediaFragment.createForProject(
            project,
            autoPlay,
            shouldRestoreVolume,
            needHandleEditInfo,
            needPipelineEnabledCheck,
            needMediaSyncRatio
        )
        // The same add-or-reuse step applies here, so the project and flags are ignored when a
        // fragment already exists under the tag.
        if (!ComponentUtil.addIfAbsent(fragmentManager, containerId, MediaFragment.TAG) { fragment }) {
            return fragmentManager.findFragmentByTag(MediaFragment.TAG)!!
        }
        return fragment
    }
}
