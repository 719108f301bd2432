/*
 * Compiles and deletes a pair of GLSL shaders that sample a texture along a horizontal sine wave.
 * start compiles both sources through GlUtil.Helpers and stores the returned ids. The Player2
 * position and duration getters return the vertex and fragment ids, and isPlaying is true only
 * while both are non-null.
 */
package unnamed

import android.opengl.GLES20

class WaveDistortionProgram : Player2 {
    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int? = null
    fun getVertexSource(): String = vertexSource
    fun getFragmentSource(): String = fragmentSource

    override fun getCurrentPosition(): Int? = vertexShaderId

    override fun isPlaying(): Boolean = getCurrentPosition() != null && getDuration() != null

    override fun getDuration(): Int? = fragmentShaderId

    fun setFragmentShaderId(id: Int?) {
        this.fragmentShaderId = id
    }

    fun setVertexShaderId(id: Int?) {
        this.vertexShaderId = id
    }

    override fun start() {
        val bufferUploader = GlUtil.Helpers
        setVertexShaderId(bufferUploader.compileShader(getVertexSource(), GLES20.GL_VERTEX_SHADER))
        setFragmentShaderId(bufferUploader.compileShader(getFragmentSource(), GLES20.GL_FRAGMENT_SHADER))
    }

    /**
     * Ids are reset to null, so isPlaying is false after release. A second release deletes nothing.
     */
    override fun release() {
        getCurrentPosition()?.let {
            GLES20.glDeleteShader(it)
            setVertexShaderId(null)
        }
        getDuration()?.let {
            GLES20.glDeleteShader(it)
            setFragmentShaderId(null)
        }
    }

    companion object {
        /**
         * Transforms the position by uMvpMatrix and the texture coordinate by uTextureMatrix,
         * passing on its xy.
         */
        private val vertexSource = """precision highp float;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
uniform mat4 uMvpMatrix;
uniform mat4 uTextureMatrix;
void main() {
gl_Position = uMvpMatrix * aPosition;
vTextureCoord = (uTextureMatrix * aTextureCoord).xy;
}
"""
        /**
         * When uApply is positive, each sample's y is shifted by sin(x * uRatio * uWaveCycle -
         * uTime) / uWaveCycle, so the amplitude shrinks as uWaveCycle grows and uTime moves the
         * wave along x; otherwise the texture is sampled unchanged.
         */
        private val fragmentSource =
            """precision highp float;

varying highp vec2 vTextureCoord;
uniform sampler2D sTexture;

uniform lowp float uApply;
uniform highp float uTime;
uniform highp float uWaveCycle;
uniform highp float uRatio;

void main()
{
    highp vec2 coord = vTextureCoord;
    if (uApply > 0.0) {
        // 가로
        coord.y -= sin(coord.x * uRatio * uWaveCycle - uTime) / uWaveCycle;
        // 세로
//        coord.x += sin(coord.y * uWaveCycle + uTime) / uWaveCycle;
    }

    gl_FragColor = texture2D(sTexture, coord);
}
"""
    }
}
