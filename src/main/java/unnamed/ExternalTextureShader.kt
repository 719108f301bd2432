/*
 * Compiles a vertex and fragment shader pair that samples an external OES texture, and exposes the
 * pair through the Player2 methods. start compiles both shaders; getCurrentPosition returns the
 * vertex handle and getDuration returns the fragment handle. isPlaying reports whether both
 * handles exist, and release deletes them. Callers must run start before they read the handles,
 * because the handles are null until then.
 */
package unnamed

import android.opengl.GLES20

class ExternalTextureShader : Player2 {
    var vertexShaderHandle: Int? = null
    var fragmentShaderHandle: Int? = null

    /**
     * Transforms each vertex by uMvpMatrix and each texture coordinate by uTextureMatrix, and
     * passes only the xy of the transformed coordinate to the fragment stage.
     */
    val vertexShaderSource: String = "precision highp float;\n" +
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
     * The extension directive must come first, because samplerExternalOES cannot compile without
     * GL_OES_EGL_image_external.
     */
    val fragmentShaderSource: String = "#extension GL_OES_EGL_image_external : require\n" +
        "precision mediump float;\n" +
        "varying highp vec2 vTextureCoord;\n" +
        "uniform lowp samplerExternalOES sTexture;\n" +
        "void main() {\n" +
        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
        "}\n"

    override fun start() {
        vertexShaderHandle = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderHandle = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun getCurrentPosition() = vertexShaderHandle

    /**
     * True only when both compiled handles are present; either being null, before start or after
     * release, gives false.
     */
    override fun isPlaying() = getCurrentPosition() != null && getDuration() != null

    override fun getDuration() = fragmentShaderHandle

    /**
     * Handles become null, so isPlaying reports false after release.
     */
    override fun release() {
        getCurrentPosition()?.let {
            GLES20.glDeleteShader(it)
            vertexShaderHandle = null
        }
        getDuration()?.let {
            GLES20.glDeleteShader(it)
            fragmentShaderHandle = null
        }
    }
}
