/*
 * Fulfils the Player2 contract with a pair of GLES20 shaders that draw a texture scaled about its
 * center. start compiles both sources, the position and duration getters return the vertex and
 * fragment shader ids, isPlaying is true once both are set, and release deletes them. Both ids
 * stay null until start is called.
 */
package unnamed

import android.opengl.GLES20

class EdgeScaleShaderProgram: Player2 {
    override fun start() {
        vertexShaderId = GlUtil.compileShader( vertexSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader( fragmentSource, GLES20.GL_FRAGMENT_SHADER)
    }

    /**
     * Reports the vertex shader id, which is null before start and after release.
     */
    override fun getCurrentPosition(): Int? = vertexShaderId

    override fun isPlaying(): Boolean {
        return getCurrentPosition() != null && getDuration() != null
    }

    override fun getDuration(): Int? = fragmentShaderId

    val vertexSource = "precision highp float;\n" + "attribute vec4 aPosition;\n" + "attribute vec4 aTextureCoord;\n" + "varying vec2 vTextureCoord;\n" + "uniform mat4 uMvpMatrix;\n" + "uniform mat4 uTextureMatrix;\n" + "void main() {\n" + "gl_Position = uMvpMatrix * aPosition;\n" + "vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" + "}\n"
    /**
     * Maps each coordinate as (uv - 0.5) / uEdgeRatio + 0.5. A ratio of 2 maps 0..1 to 0.25..0.75
     * and zooms in, while 0.5 maps 0 to -0.5; samples outside 0..1 become transparent black,
     * giving a border.
     */
    val fragmentSource = "precision mediump float;\n" + "varying highp vec2 vTextureCoord;\n" + "uniform lowp sampler2D sTexture;\n" + "uniform float uEdgeRatio;\n" + "vec2 scale(vec2 uv, float s, vec2 c){\n" + "uv -= c;\n" + "uv /= s;\n" + "uv += 0.5;\n" + "return uv;\n" + "}\n\n" + "void main() {\n" + "   vec2 temp = vTextureCoord;\n" + "   temp = scale(vTextureCoord, uEdgeRatio, vec2(0.5));\n" + "   gl_FragColor = texture2D(sTexture, temp);\n" + "   if(temp.x < 0.0 || temp.x > 1.0 || temp.y > 1.0 || temp.y < 0.0){\n" + "       gl_FragColor = vec4(0.0);\n" + "   }\n" + "}\n"

    var vertexShaderId: Int? = null
    var fragmentShaderId: Int? = null

    /**
     * Ids are reset to null, so a repeated release does nothing.
     */
    override fun release() {
        getCurrentPosition()?.let {
            GLES20.glDeleteShader(it)
            vertexShaderId = null
        }
        getDuration()?.let {
            GLES20.glDeleteShader(it)
            fragmentShaderId = null
        }
    }


}
