/*
 * Holds a GLSL vertex and fragment shader pair behind the Player2 interface. start compiles both
 * shaders, and getCurrentPosition and getDuration expose their handles. isPlaying reports whether
 * both handles exist, and release deletes them.
 */
package unnamed

import android.opengl.GLES20

class ShaderProgram : Player2 {

    private val vertexSource = """precision highp float;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
uniform mat4 uMvpMatrix;
uniform mat4 uTextureMatrix;
void main() {
gl_Position = uMvpMatrix * aPosition;
vTextureCoord = (uTextureMatrix * aTextureCoord).xy;
}
"""

    /**
     * Writes white with the texture's alpha, and fully transparent black where alpha is zero, so
     * the output is an alpha mask of the texture.
     */
    private val fragmentSource = """precision mediump float;
varying highp vec2 vTextureCoord;
uniform lowp sampler2D sTexture;
void main() {
vec4 textureColor = texture2D(sTexture, vTextureCoord);
if (textureColor.a == 0.0) {
   gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);
} else {
   gl_FragColor = vec4(1.0, 1.0, 1.0, textureColor.a);
}
}
"""

    private var compiledVertexShader: Int? = null

    private var compiledFragmentShader: Int? = null

    /**
     * Call release before calling start again, since the earlier handles are overwritten without
     * being deleted.
     */
    override fun start() {
        setVertexShader(GlUtil.compileShader(getVertexSource(), GLES20.GL_VERTEX_SHADER))
        setFragmentShader(GlUtil.compileShader(getFragmentSource(), GLES20.GL_FRAGMENT_SHADER))
    }

    override fun getCurrentPosition(): Int? =
        compiledVertexShader

    /**
     * True only after both shaders have been compiled and stored, and false again after release.
     */
    override fun isPlaying(): Boolean =
        getCurrentPosition() != null && getDuration() != null

    override fun getDuration(): Int? {
        return compiledFragmentShader
    }

    fun getFragmentSource(): String {
        return fragmentSource
    }

    fun getVertexSource(): String {
        return vertexSource
    }

    fun setFragmentShader(shader: Int?) {
        this.compiledFragmentShader = shader
    }

    fun setVertexShader(shader: Int?) {
        this.compiledVertexShader = shader
    }

    override fun release() {
        getCurrentPosition()?.let {
            GLES20.glDeleteShader(it)
            // After deletion the handle becomes null, so isPlaying is false and a later release
            // deletes nothing.
            setVertexShader(null)
        }
        getDuration()?.let {
            GLES20.glDeleteShader(it)
            setFragmentShader(null)
        }
    }

}
