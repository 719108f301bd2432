package unnamed

import android.opengl.GLES20
import com.linecorp.kuru.impl.Size

/**
 * The first pass of each frame of the effect renderer, drawn into the bound base frame buffer:
 * sets the viewport to the output size and clears it to opaque black, so the drawers that follow
 * start from an empty frame of the right size.
 */
class OverlayRenderer {
    fun draw(size: Size) {
        GLES20.glViewport(0, 0, size.width, size.height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
