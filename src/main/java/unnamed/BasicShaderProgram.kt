/*
 * Holds a fixed vertex and fragment shader pair for drawing a textured quad and exposes their GL
 * ids through the Player2 interface, with getCurrentPosition giving the vertex shader id and
 * getDuration the fragment shader id. start compiles both sources with GlUtil.compileShader and
 * stores the ids. release deletes each id that is set and clears it, so isPlaying is true only
 * between a start that set both ids and the next release.
 */
package unnamed

import android.opengl.GLES20

@Suppress("MemberVisibilityCanBePrivate")
class BasicShaderProgram : Player2 {
    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int? = null

    /**
     * Vertex shader: places each vertex by uMvpMatrix and passes on the texture coordinate
     * transformed by uTextureMatrix, keeping only its xy part.
     */
    private val vertexShaderSource = """
        precision highp float;
        attribute vec4 aPosition;
        attribute vec4 aTextureCoord;
        varying vec2 vTextureCoord;
        uniform mat4 uMvpMatrix;
        uniform mat4 uTextureMatrix;
        void main() {
        gl_Position = uMvpMatrix * aPosition;
        vTextureCoord = (uTextureMatrix * aTextureCoord).xy;
        }
    """.trimIndent() + "\n"

    /**
     * Fragment shader: samples the 2D texture and inverts its alpha.
     */
    private val fragmentShaderSource = """
        precision mediump float;
        varying highp vec2 vTextureCoord;
        uniform lowp sampler2D sTexture;
        void main() {
        vec4 textureColor = texture2D(sTexture, vTextureCoord);gl_FragColor = vec4(textureColor.rgb, 1.0 - textureColor.a);
        }
    """.trimIndent() + "\n"

    override fun start() {
        setVertexShaderId(GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER))
        setFragmentShaderId(GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER))
    }

    override fun getCurrentPosition() = vertexShaderId

    /**
     * True once both shader ids are set; release() stores null, so this is false afterwards.
     */
    override fun isPlaying() = getCurrentPosition() != null && getDuration() != null

    override fun getDuration() = fragmentShaderId

    fun getFragmentShaderSource() = fragmentShaderSource

    fun getVertexShaderSource() = vertexShaderSource

    fun setFragmentShaderId(value: Int?) {
        fragmentShaderId = value
    }

    fun setVertexShaderId(value: Int?) {
        vertexShaderId = value
    }

    override fun release() {
        // Each id is checked, deleted and cleared on its own, so a second release call deletes
        // nothing.
        if (getCurrentPosition() != null) {
            GLES20.glDeleteShader(getCurrentPosition()!!)
            setVertexShaderId(null)
        }
        if (getDuration() != null) {
            GLES20.glDeleteShader(getDuration()!!)
            setFragmentShaderId(null)
        }
    }
}
