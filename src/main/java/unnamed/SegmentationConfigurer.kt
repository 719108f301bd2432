/*
 * Dialog setup callback that points the segmentation dialog at the media's source file, passes on
 * the auto-segmentation choice and sets blockPlay to false.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationDialog

internal class SegmentationConfigurer(
    private val info: MediaPlayInfo,
    val isAutoSegmentation: Boolean
) : Function1<SegmentationDialog, Unit> {
    override operator fun invoke(p1: SegmentationDialog) {
        p1.let {
            it.imagePath = info.videoResolution.srcFilePath
            it.isAutoSegmentation = isAutoSegmentation
            it.blockPlay = false
        }
    }
}
