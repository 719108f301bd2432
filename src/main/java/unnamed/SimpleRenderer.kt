/*
 * Runs a list of frame layers as one render chain on the calling thread's GL context. drawFrame
 * clears the target, then calls each layer in list order, hands it the texture id returned by the
 * previous layer (starting from -1), and returns the last id. Sizes are pushed to every layer
 * once, on the first drawFrame; after that, changes reach the layers only through the outputSize
 * setter and changeSurfaceSize.
 */
package unnamed

import android.opengl.GLES20
import android.util.Log
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

class SimpleRenderer(val drawerChains: MutableList<FrameLayer>) {
    var outputSize: SizeCompat = SizeCompat(0, 0)
        set(value) {
            drawerChains.forEach {
                it.setSize(value)
            }
            field = value
        }
    private var rotation: Rotation = Rotation.NORMAL
    var surfaceSize: SizeCompat = SizeCompat(0, 0)
    val viewSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Set by the first drawFrame and never cleared, so release does not cause sizes to be pushed
     * again.
     */
    private var initialized = false

    fun release() {
        drawerChains.forEach {
            it.release()
        }
        // With the list cleared, drawFrame calls no layers and returns -1.
        drawerChains.clear()
    }

    fun onCreate() {
    }

    fun onDestroy() {
    }

    fun drawFrame(): Int {
        if (!initialized) {
            drawerChains.forEach { vw ->
                vw.onSizeChanged(surfaceSize.width, surfaceSize.height)
                vw.setViewport(surfaceSize.width, surfaceSize.height)
                vw.setSize(outputSize)
                vw.setPreviewSize(viewSize)
                vw.setDisplaySize(surfaceSize)
            }
            initialized = true
        }
        // Clears colour and depth to transparent black before the chain draws.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        if (DEBUG) {
            val latencyStartTime = System.currentTimeMillis()
            var inputTexId = -1
            drawerChains.forEach { vw ->
                inputTexId = vw.drawFrame(inputTexId, System.currentTimeMillis())
            }
            Log.d(TAG, "drawFrame latency ${System.currentTimeMillis() - latencyStartTime}")
            return inputTexId
        } else {
            var inputTexId = -1
            drawerChains.forEach { vw ->
                inputTexId = vw.drawFrame(inputTexId, System.currentTimeMillis())
            }
            return inputTexId
        }
    }

    fun changeSurfaceSize(width: Int, height: Int) {
        Log.d(TAG, "changeSurfaceSize $width, $height")
        // Display size is not resent here, because only the first drawFrame calls setDisplaySize.
        surfaceSize = SizeCompat(width, height)
        drawerChains.forEach {
            it.onSizeChanged(width, height)
            it.setViewport(width, height)
        }
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "SimpleRenderer"
    }
}
