/*
 * Compiles a vertex shader that multiplies aPosition by uMvpMatrix and a fragment shader that
 * paints uColor scaled by uAlpha, keeping the two shader ids behind the Player2 interface. start
 * compiles both, getCurrentPosition and getDuration return the vertex and fragment ids, isPlaying
 * is true once both are set, and release deletes whichever ids exist.
 */
package unnamed

import android.opengl.GLES20

class SolidColorShaderProgram : Player2{
    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int ?= null

    val vertexShaderSource =  // language=glsl
        """precision highp float;
attribute vec4 aPosition;
uniform mat4 uMvpMatrix;
void main() {
gl_Position = uMvpMatrix * aPosition;
}
"""

    /**
     * Alpha scales every channel: uColor (1, 0, 0, 1) with uAlpha 0.5 gives (0.5, 0, 0, 0.5).
     */
    val fragmentShaderSource = // language=glsl
        """precision highp float;
uniform vec4 uColor;uniform float uAlpha;
void main() {
gl_FragColor = uColor * uAlpha;
}
"""

    override fun start() {
        val glUtils = GlUtil.Helpers
        vertexShaderId = glUtils.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = glUtils.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun getCurrentPosition(): Int? {
        return vertexShaderId
    }

    override fun isPlaying(): Boolean {
        return getCurrentPosition() != null && getDuration() != null
    }

    override fun getDuration(): Int? {
        return fragmentShaderId
    }

    fun setVertexShaderId(vertexShaderId: Int?) {
        this.vertexShaderId = vertexShaderId
    }

    fun setFragmentShaderId(fragmentShaderId: Int?) {
        this.fragmentShaderId = fragmentShaderId
    }

    /**
     * glDeleteShader acts on the GL context current on the calling thread, so release must run
     * where that context is current.
     */
    override fun release() {
        getCurrentPosition()?.let {
            GLES20.glDeleteShader(it)
            // The id is set to null, so a second release deletes nothing.
            setVertexShaderId(null)
        }
        getDuration()?.let {
            GLES20.glDeleteShader(it)
            setFragmentShaderId(null)
        }
    }

}
