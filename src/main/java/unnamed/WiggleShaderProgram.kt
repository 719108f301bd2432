/*
 * Holds GLSL sources for a texture distortion effect and compiles them with GlUtil behind the
 * Player2 interface: start compiles both shaders, release deletes them, and the playback getters
 * report the shader ids and whether both exist. GLES20 calls need a current GL context on the
 * calling thread.
 */
package unnamed

import android.opengl.GLES20

internal class WiggleShaderProgram : Player2 {
    var vertexShaderId: Int? = null
    var fragmentShaderId: Int? = null

    val vertexShaderSource = """precision highp float;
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
     * Noise is sampled at (uv + 0.5 + uTime*uSpeed) * uScale and mapped from [0,1] to [-1,1]
     * before scaling by uIntensity, so a noise value of 0.75 with intensity 0.1 shifts the
     * coordinate by +0.05.
     */
    val fragmentShaderSource = """precision highp float;

varying highp vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture2;
uniform highp float uTime;
uniform lowp float uIntensity;uniform lowp float uScale;uniform lowp float uSpeed;vec2 distortUV(vec2 uv, vec2 nUV)
{
    nUV.x += (uTime)*uSpeed;
    nUV.y += (uTime)*uSpeed;
    vec2 noise= texture2D(sTexture2, nUV*uScale).xy;
    
    uv += (-1.0+noise*2.0) * uIntensity;
    
    return uv;
}void main()
{
vec2 uv =  vTextureCoord.xy;vec2 nUV = uv;uv = distortUV(uv, vec2(nUV.x + 0.5, nUV.y + 0.5));
    gl_FragColor = texture2D(sTexture, uv ).rgba;}
"""
    val isReady: Boolean
        get() = vertexShaderId != null && fragmentShaderId != null

    /**
     * Deletes only shaders that have ids and then sets those ids to null.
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

    /**
     * These ids are null before start and after release.
     */
    override fun getCurrentPosition(): Int? = vertexShaderId
    override fun isPlaying(): Boolean = isReady
    override fun getDuration(): Int? = fragmentShaderId

    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId =
            GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }
}
