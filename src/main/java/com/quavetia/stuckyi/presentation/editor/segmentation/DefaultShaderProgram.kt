/*
 * Compiles a passthrough shader pair: the vertex stage copies position and the xy of
 * inputTextureCoordinate, and the fragment stage samples inputImageTexture there. start compiles
 * both through GlUtil.compileShader, the two getters hand the ids to whoever links them, and
 * release deletes them.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.opengl.GLES20
import unnamed.GlUtil
import unnamed.Player2

internal class DefaultShaderProgram : Player2 {

    val vertexSource: String = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 transMatrix;
uniform mat4 scaleMatrix;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}"""

    val fragmentSource: String = """varying highp vec2 textureCoordinate;
 
uniform sampler2D inputImageTexture;
 
void main()
{
     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}"""

    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int? = null

    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER)
    }

    /**
     * getCurrentPosition returns the vertex shader id and getDuration the fragment one; both are
     * null before start.
     */
    override fun getCurrentPosition(): Int? = vertexShaderId

    /**
     * release sets the ids to null, so this reports false after release.
     */
    override fun isPlaying(): Boolean = getCurrentPosition() != null && getDuration() != null

    override fun getDuration(): Int? = fragmentShaderId

    @Suppress("NewApi")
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
