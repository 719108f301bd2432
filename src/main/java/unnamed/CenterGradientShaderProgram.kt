/*
 * Holds a GLSL vertex and fragment shader pair that makes everything above a horizontal line
 * opaque and everything below it transparent, with an optional soft band between them. It fits its
 * compile and release steps onto the Player2 interface. start compiles both sources through
 * GlUtil, and isPlaying reports whether both shader ids exist. getCurrentPosition and getDuration
 * return the vertex and fragment ids, and release deletes them. Both start and release issue
 * GLES20 calls, so they need a current GL context.
 */
package unnamed

import android.opengl.GLES20

class CenterGradientShaderProgram : Player2 {

    private val vertexShaderSource = """precision highp float;
attribute vec4 aPosition;
uniform mat4 uMvpMatrix;
void main() {
gl_Position = uMvpMatrix * aPosition;
}
"""

    /**
     * Alpha depends on how far the fragment sits above uCenter.y in normalised screen space. With
     * uGradientScale 1 and uIntensity 0.5, deltaY is 0.05 and alphaThreshold is 0.75. A fragment
     * 0.025 above the center then gets 0.875, and one 0.025 below gets 0.375. uIntensity 0 gives a
     * hard edge at the center, and a nonzero uInverse flips the alpha.
     */
    private val fragmentShaderSource = """precision highp float;
uniform float uIntensity;
uniform float uInverse;
uniform vec2 uResolution;
uniform vec2 uCenter;
uniform float uGradientScale;
void main() {
     vec2 uv = gl_FragCoord.xy / uResolution.xy;
     vec2 center = uCenter;
     float len = uv.y - center.y;
     float thickness = 0.1 * uGradientScale;
   vec4 c = vec4(0.0, 0.0, 0.0, 0.0);
   if (len > thickness) {
        c.a = 1.0;
   }   if (uIntensity == 0.0) {
        if (len > 0.0) {
            c.a = 1.0;
       }
   } else {
        float deltaY = uIntensity * thickness;
        float alphaThreshold = 1.0 - (uIntensity * 0.5);
        if (len > deltaY) {
          c.a = 1.0;
        } else {
           if (len > 0.0) {
               float ratio = len / deltaY;
               c.a = alphaThreshold + (1.0 - alphaThreshold) * ratio;
           } else if (len > -deltaY) {
               float ratio = (len + deltaY) / deltaY;
               c.a = alphaThreshold * ratio;
           }
       }
   }
   if (uInverse == 0.0) {
       gl_FragColor = c;
   } else {
       gl_FragColor = vec4(c.rgb, 1.0 - c.a);
   }
}
"""

    var vertexShaderId: Int? = null
    var fragmentShaderId: Int? = null

    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun getCurrentPosition(): Int? {
        return vertexShaderId
    }

    override fun isPlaying(): Boolean {
        return vertexShaderId != null && fragmentShaderId != null
    }

    override fun getDuration(): Int? {
        return fragmentShaderId
    }

    override fun release() {
        // Each id is nulled after deletion, so a second release does nothing.
        vertexShaderId?.let {
            GLES20.glDeleteShader(it)
            vertexShaderId = null
        }

        fragmentShaderId?.let {
            GLES20.glDeleteShader(it)
            fragmentShaderId = null
        }
    }

    val vertexSource: String
        get() {
            return vertexShaderSource
        }

    val fragmentSource: String
        get() {
            return fragmentShaderSource
        }

}
