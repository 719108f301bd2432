/*
 * Describes a decoration placed on the GL surface: the data it came from, the object that draws it
 * and its start time. It also has calls to replace that drawn object or pass new surface and node
 * sizes.
 */
package unnamed

import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

interface DecorationLayer {
    val keyFrameModel: KeyFrameModel?
    val displayObject: GLDisplayObject
    val viewTag: String
    val decorationType: DecorationType
    val decorationItem: DecorationItem
    val startPresentationTime: Long

    fun updateDisplayObject(displayObject: GLDisplayObject)
    fun updateSurfaceSize(width: Int, height: Int, nodeWidth: Int, nodeHeight: Int)
}
