/*
 * Holds a pair of GLES20 shaders that draw a texture unchanged: start compiles the vertex source,
 * which passes position through and forwards the xy of the texture coordinate, and the fragment
 * source, which samples inputImageTexture at that coordinate. The two handles are kept in
 * currentPosition and duration and exposed through their getters. isPlaying is true only while
 * both are set, and after release start must run again.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.opengl.GLES20
import unnamed.GlUtil
import unnamed.Player2

class PassthroughShader: Player2 {
    override fun start() {
        currentPosition = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        duration = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    private var currentPosition: Int? = null
    override fun getCurrentPosition() = currentPosition
    /**
     * A non-null result means only that both compile calls have stored a handle and release has
     * not cleared them since.
     */
    override fun isPlaying(): Boolean {
        return currentPosition != null && duration != null
    }

    private var duration: Int? = null
    override fun getDuration() = duration

    val fragmentShaderSource: String = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}"

    val vertexShaderSource: String = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}"

    /**
     * Each handle is checked and deleted on its own, so if only one of the two is set it is still
     * freed.
     */
    override fun release() {
        // Deleted shader handles are reset to null
        currentPosition?.let { vertexShader ->
            GLES20.glDeleteShader(vertexShader)
            currentPosition = null
        }
        duration?.let { fragmentShader ->
            GLES20.glDeleteShader(fragmentShader)
            duration = null
        }
    }
}
