/*
 * Builds a GLSL shader pair that draws a color texture masked by another texture's alpha, with
 * each texture sampled through its own texture matrix. start compiles both shaders and stores
 * their ids, isPlaying reports whether both are held, and release deletes them.
 */
package unnamed

import android.opengl.GLES20

class MaskShaderProgram : Player2 {
    val vertexShaderSource =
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
     * Multiplies both the color rgb and the alpha by the mask alpha; e.g. mask alpha 0.5 on opaque
     * red gives (0.5, 0, 0, 0.5).
     */
    val fragmentShaderSource =
        """
            precision highp float;
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

             uniform sampler2D maskTexture;
             uniform sampler2D colorTexture;
             
             void main()
             {
                 vec4 mask = texture2D(maskTexture, textureCoordinate);
                 vec4 color = texture2D(colorTexture, textureCoordinate2);
                 gl_FragColor = vec4(color.rgb * mask.a, color.a * mask.a);
             }
         """.trimIndent()

    // Vertex shader id
    private var currentPosition: Int? = null

    // Fragment shader id
    private var duration: Int? = null

    /**
     * True only after start has stored both ids and before release clears them.
     */
    override fun isPlaying(): Boolean =
        currentPosition != null && duration != null

    override fun getCurrentPosition(): Int? = currentPosition
    override fun getDuration(): Int? = duration

    override fun start() {
        currentPosition = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        duration = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    /**
     * Each id is deleted once and then nulled, so a second release does nothing.
     */
    override fun release() {
        currentPosition?.let {
            GLES20.glDeleteShader(it)
            currentPosition = null
        }

        duration?.let {
            GLES20.glDeleteShader(it)
            duration = null
        }
    }
}
