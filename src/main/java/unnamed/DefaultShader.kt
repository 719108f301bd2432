/*
 * Holds the vertex and fragment shader sources for blending two textures and compiles them into GL
 * shader objects through the Player2 interface. start compiles both sources. isPlaying reports
 * whether both ids are set. getCurrentPosition and getDuration return the vertex and fragment ids.
 * release deletes both shaders. start and release call GLES20, so they must run on a thread with a
 * current GL context.
 */
package unnamed

import android.opengl.GLES20

/**
 * GlFilter's two-input shader: inputImageTexture drawn over inputImageTexture2 (source-over on
 * premultiplied colours), each sampled through its own texture matrix.
 */
class DefaultShader : Player2 {
    private val vertexShaderSource =
        "precision highp float;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "uniform mat4 uTextureMatrix2;\n" +
                "void main() {\n" +
                "gl_Position = uMvpMatrix * aPosition;\n" +
                "textureCoordinate = (uTextureMatrix * aTextureCoord).xy;\n" +
                "textureCoordinate2 = (uTextureMatrix2 * aTextureCoord).xy;\n" +
                "}\n"

    /**
     * With premultiplied colours, a top texel of alpha 0.25 lets 0.75 of the bottom texel through,
     * and alpha 1 hides the bottom entirely.
     */
    private val fragmentShaderSource =
        """
            precision highp float;
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;

            void main()
            {
                vec4 top = texture2D(inputImageTexture, textureCoordinate);
                vec4 bottom = texture2D(inputImageTexture2, textureCoordinate2);
                gl_FragColor = top + bottom * (1.0 - top.a);
            }
        """.trimIndent()

    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int? = null

    override fun isPlaying(): Boolean = vertexShaderId != null && fragmentShaderId != null

    override fun getCurrentPosition(): Int? = vertexShaderId

    override fun getDuration(): Int? = fragmentShaderId

    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun release() {
        // Each id is cleared after its shader is deleted, so a second release deletes nothing and
        // isPlaying then returns false.
        vertexShaderId?.let {
            GLES20.glDeleteShader(it)
            vertexShaderId = null
        }
        fragmentShaderId?.let {
            GLES20.glDeleteShader(it)
            fragmentShaderId = null
        }
    }
}
