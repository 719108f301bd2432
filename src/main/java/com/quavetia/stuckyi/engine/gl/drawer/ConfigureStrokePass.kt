/*
 * Clears the target and draws frameRenderer with an upper and a lower centre placed symmetrically
 * about 0.5. Their spread comes from the mask's scaleY and the scale argument, and the gradient
 * width comes from intensity.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import unnamed.GlUtil

internal class ConfigureStrokePass(
    private val width: Int,
    private val height: Int,
    private val drawer: MediaFrameDrawer,
    private val scale: Float
) : Function0<Unit> {
    override fun invoke() {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(16640)
        GLES20.glViewport(0, 0, width, height)
        drawer.frameRenderer!!.apply {
            setViewport(width, height)
        }
        drawer.frameRenderer!!.apply {
            setIntensity(drawer.maskData.intensity)
        }
        // Caps the scale factor at 1: scaleY 0.6 with scale 0.5 gives 0.3, while scale 2 keeps
        // 0.6.
        val strength = if (scale > 1.0f) drawer.maskData.scaleY else (drawer.maskData.scaleY * scale)
        val gradientScale = drawer.maskData.intensity * 0.6f / 3.0f
        val offsetUpper = (strength / 3.0f) / 2.0f
        val offsetLower = (0.5f - offsetUpper)
        val offsetUpperFinal = (0.5f + offsetUpper)
        // The band always spans strength / 3. With strength 0.3 and intensity 1, the range 0.1 is
        // below the gradientScale of 0.2, so both second values become 0.5.
        val gradientRange = (offsetUpperFinal - offsetLower)
        // When the band is narrower than the gradient, both centers collapse to its midpoint
        val (offsetUpperFinal2 , offsetLowerFinal) = if (gradientRange < gradientScale) {
            val mid = (offsetUpperFinal + offsetLower) / 2.0f
            mid to mid
        } else {
            // Otherwise each centre moves inward by half the gradient: strength 1.5 and intensity
            // 0.5 give band 0.25 to 0.75 and gradient 0.1, so 0.7 and 0.3.
            offsetUpperFinal - gradientScale / 2.0f to offsetLower + gradientScale / 2.0f
        }
        drawer.frameRenderer!!.apply {
            setUpperCenter(0.5f, offsetUpperFinal, offsetUpperFinal2)
        }
        drawer.frameRenderer!!.apply {
            setLowerCenter(0.5f, offsetLower, offsetLowerFinal)
        }
        drawer.frameRenderer!!.apply {
            setGradientScale(gradientScale)
        }
        drawer.frameRenderer!!.draw(
            -1,
            GlUtil.identityMatrix,
            GlUtil.identityMatrix
        )
    }
}
