/*
 * Compiles a shader pair that maps positions by uMvpMatrix and samples a 2D texture at coordinates
 * transformed by uTextureMatrix. start compiles both shaders, and getCurrentPosition (vertex) and
 * getDuration (fragment) then return their ids for linking. release deletes them and clears the
 * ids, so start can compile them again.
 */
package unnamed

import android.opengl.GLES20

class TextureShader : Player2 {
    var vertexShaderId: Int? = null
    var fragmentShaderId: Int? = null
    val vertexShaderSource = "precision highp float;\n" +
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
     * sampler2D reads only GL_TEXTURE_2D textures, matching ShaderRenderer's textureTarget.
     */
    val fragmentShaderSource = "precision mediump float;\n" +
        "varying highp vec2 vTextureCoord;\n" +
        "uniform lowp sampler2D sTexture;\n" +
        "void main() {\n" +
        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
        "}\n"

    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun getCurrentPosition(): Int? = vertexShaderId

    /**
     * False after release, because release stores null.
     */
    override fun isPlaying(): Boolean = vertexShaderId != null && fragmentShaderId != null

    override fun getDuration(): Int? = fragmentShaderId

    override fun release() {
        // Each id is deleted only if set, so a second release makes no GL calls.
        vertexShaderId?.also {
            GLES20.glDeleteShader(it)
            vertexShaderId = null
        }
        fragmentShaderId?.also {
            GLES20.glDeleteShader(it)
            fragmentShaderId = null
        }
    }
}
