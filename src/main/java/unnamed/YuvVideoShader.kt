/*
 * start compiles the vertex and fragment shaders and keeps their ids. getCurrentPosition and
 * getDuration hand out those ids, and isPlaying reports whether both are set. release deletes each
 * shader that has an id and clears it, so start can run again afterwards.
 */
package unnamed

import android.opengl.GLES20

/**
 * YuvDrawer's shader: samples the Y, U and V planes (one luminance texture each) and converts
 * them to RGB with the BT.601 video-range matrix.
 */
class YuvVideoShader : Player2 {
    private val vertexShaderSource =
        "precision highp float;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "void main() {\n" +
                "gl_Position = uMvpMatrix * aPosition;\n" +
                "vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" +
                "}\n"

    /**
     * Worked value: a luminance sample of 0.0625 with both chroma samples at 0.5 gives y, u and v
     * of 0, so the pixel is black. Alpha is always written as 1.0.
     */
    private val fragmentShaderSource =
        """
            precision highp float;
            varying highp vec2 vTextureCoord;
            uniform sampler2D y_texture;
            uniform sampler2D u_texture;
            uniform sampler2D v_texture;

            void main()
            {
                float y = 1.164 * (texture2D(y_texture, vTextureCoord).r - 0.0625);
                float u = texture2D(u_texture, vTextureCoord).r - 0.5;
                float v = texture2D(v_texture, vTextureCoord).r - 0.5;
                gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);
            }
        """.trimIndent()

    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int? = null

    override fun isPlaying(): Boolean = vertexShaderId != null && fragmentShaderId != null

    override fun getCurrentPosition(): Int? = vertexShaderId

    override fun getDuration(): Int? = fragmentShaderId

    /**
     * Call release before starting again. A second start replaces both ids without deleting the
     * shaders they named.
     */
    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    /**
     * Each id is cleared right after deletion, so a second release does nothing and isPlaying
     * returns false.
     */
    override fun release() {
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
