/*
 * Forwards all Renderable calls to the wrapped renderer and sets its texture target to the
 * external OES target; loadFile forwards to saveToFile.
 */
package unnamed

import android.opengl.GLES11Ext
import java.io.IOException

class DrawerWrapper(private val drawer: GlFilterRenderer) : Renderable by drawer {

    init {
        drawer.textureTarget = TARGET
    }

    @Throws(IOException::class)
    fun loadFile(filepath: String) {
        drawer.saveToFile(filepath)
    }

    companion object {
        private const val TARGET = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    }
}
