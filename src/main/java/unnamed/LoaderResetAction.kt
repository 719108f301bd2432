/*
 * Callback that puts a loader dialog into replace mode by giving it a fresh display built with
 * isReplaceMode true.
 */
package unnamed

import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDisplay

internal object LoaderResetAction : Function1<VideoLoaderDialog, Unit> {

    override operator fun invoke(p1: VideoLoaderDialog) {
        resetLoader(p1)
    }

    private fun resetLoader(p1: VideoLoaderDialog) {
        p1.setDisplay(VideoLoaderDisplay(isReplaceMode = true))
    }
}
