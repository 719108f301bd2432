package unnamed

import android.opengl.GLES20

/**
 * Shader pair that transforms positions by `uMvpMatrix` and texture coordinates by `uTextureMatrix`,
 * and draws the sampled texture scaled by `uAlpha`.
 */
internal class PassthroughShader : Player2 {
    /**
     * The id comes from loadShader in start; release later resets it to null.
     */
    private var _vertexShaderId: Int? = null
    private var _fragmentShaderId: Int? = null

    private val _vertexShaderSource = """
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
     * The whole rgba, alpha included, is multiplied by uAlpha, so uAlpha 0.5 halves both colour
     * and opacity.
     */
    private val _fragmentShaderSource = """
        precision mediump float;
        varying highp vec2 vTextureCoord;
        uniform lowp sampler2D sTexture;
        uniform float uAlpha;
        void main() {
        vec4 textureColor = vec4(texture2D(sTexture, vTextureCoord).rgba) * uAlpha;gl_FragColor = textureColor;
        }
        """.trimIndent() + "\n"

    /**
     * Reports the vertex shader id; isPlaying treats any non-null id as loaded.
     */
    override fun getCurrentPosition(): Int? =
        _vertexShaderId
    override fun isPlaying(): Boolean =
        getCurrentPosition() != null && getDuration() != null
    /**
     * Reports the fragment shader id, paired with currentPosition for isPlaying.
     */
    override fun getDuration(): Int? =
        _fragmentShaderId

    override fun start() {
        GlUtil.apply {
            _vertexShaderId = compileShader(getVertexSource(), GLES20.GL_VERTEX_SHADER)
            _fragmentShaderId = compileShader(getFragmentSource(), GLES20.GL_FRAGMENT_SHADER)
        }
    }

    fun getFragmentSource(): String {
        return _fragmentShaderSource
    }

    fun getVertexSource(): String {
        return _vertexShaderSource
    }

    fun setFragmentShaderId(id: Int?) {
        _fragmentShaderId = id
    }

    fun setVertexShaderId(id: Int?) {
        _vertexShaderId = id
    }

    /**
     * Ids are reset to null, so isPlaying reports false after release.
     */
    override fun release() {
        getCurrentPosition()?.also {
            GLES20.glDeleteShader(it)
            setVertexShaderId(null)
        }

        getDuration()?.also {
            GLES20.glDeleteShader(it)
            setFragmentShaderId(null)
        }
    }
}
