/*
 * Holds a GL shader pair that pixelates a texture, fitted to the Player2 interface: start compiles
 * both shaders, the position and duration getters return the vertex and fragment shader handles,
 * and isPlaying means both exist. release deletes whichever handles exist, and both start and
 * release make GL calls, so they need a current GL context.
 */
package unnamed

import android.opengl.GLES20

internal class PixelateProgram: Player2 {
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
     * Coordinates snap down to a grid of uPixelCountX by uPixelCountY cells, e.g. x 0.37 with 10
     * cells samples at 0.3, so each cell shows a single texel.
     */
    val fragmentShaderSource = """precision mediump float;
varying highp vec2 vTextureCoord;
uniform float uPixelCountX;
uniform float uPixelCountY;
uniform lowp sampler2D sTexture;
void main() {
vec2 uv =  vTextureCoord.xy;float x = floor(uv.x * uPixelCountX) / uPixelCountX;float y = floor(uv.y * uPixelCountY) / uPixelCountY;vec2 result = vec2(x,y);gl_FragColor = texture2D(sTexture, result);
}
"""

    var vertexShader: Int? = null

    var fragmentShader: Int? = null

    override fun getCurrentPosition(): Int? =
        vertexShader

    // Ready once both shaders have been compiled
    override fun isPlaying(): Boolean =
        getCurrentPosition() != null && getDuration() != null

    override fun start() {
        val uploader = GlUtil.Helpers
        vertexShader = uploader.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShader = uploader.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun getDuration(): Int? =
        fragmentShader

    /**
     * Handles are reset to null, so isPlaying is false after release.
     */
    override fun release() {
        if(getCurrentPosition() != null) {
            GLES20.glDeleteShader(getCurrentPosition()!!)
            vertexShader = null
        }
        if(getDuration() != null) {
            GLES20.glDeleteShader(getDuration()!!)
            fragmentShader = null
        }
    }
}
