/*
 * Clears the target and draws one full-screen pass of backgroundRenderer with identity matrices.
 * The pass is centred at (0.5, 0.5), uses the mask intensity and a fixed gradient scale of one
 * third.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import unnamed.GlUtil

internal class ConfigureShaderPass(
    private val width: Int,
    private val height: Int,
    private val drawer: MediaFrameDrawer
) : Function0<Unit> {
    override fun invoke() {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(16640)
        GLES20.glViewport(0, 0, width, height)
        // backgroundRenderer must already be set before invoke runs, since each !! throws
        // NullPointerException on null.
        drawer.backgroundRenderer!!.apply {
            setViewport(
                width, height
            )
        }
        drawer.backgroundRenderer!!.apply {
            setCenter(
                0.5f, 0.5f
            )
        }
        drawer.backgroundRenderer!!.apply {
            setIntensity(drawer.maskData.intensity)
        }
        drawer.backgroundRenderer!!.apply {
            setGradientScale(0.33333334f)
        }
        drawer.backgroundRenderer!!.draw(
            -1,
            GlUtil.identityMatrix,
            GlUtil.identityMatrix
        )
    }
}
