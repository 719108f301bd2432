/*
 * Holds GLSL source for a chroma-key pass and compiles it into vertex and fragment shader handles,
 * exposed through the Player2 methods: getCurrentPosition returns the vertex handle, getDuration
 * the fragment handle, and isPlaying reports whether both exist. start must run on a thread with a
 * current GL context before the handles are read. release deletes both and resets them to null, so
 * start can be run again. Linking the handles into a program happens outside this class, as
 * WaveDistortionFilter.allocate does with its Player2.
 */
package unnamed

import android.opengl.GLES20

class SkinSmoothShader : Player2 {
    /**
     * Null until start runs and again after release; a non-null value is a live GL shader object.
     */
    var vertexShader: Int? = null
    var fragmentShader: Int? = null

    /**
     * Transforms aPosition by uMvpMatrix and the texture coordinate by uTextureMatrix, passing
     * only the xy of the result on to the fragment stage.
     */
    val vertexSource =
        "precision highp float;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "void main() {\n" +
                "gl_Position = uMvpMatrix * aPosition;\n" +
                "textureCoordinate = (uTextureMatrix * aTextureCoord).xy;\n" +
                "}\n"

    /**
     * Compares each pixel's Cr/Cb chroma with that of colorToReplace. A thresholdSensitivity of
     * exactly 0 passes the texture through. Otherwise, with threshold 0.4 and smoothing 0.2, the
     * edges are 0.05 and 0.15: a chroma distance below 0.05 gives alpha 0, one above 0.15 keeps
     * full alpha, and distances between ramp smoothly. RGB is multiplied by the same alpha, so the
     * output is premultiplied.
     */
    val fragmentSource =
        "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform float thresholdSensitivity;\n" +
                "uniform float smoothing;\n" +
                "uniform vec3 colorToReplace;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    if (thresholdSensitivity == 0.0) {\n" +
                "        gl_FragColor = textureColor;\n" +
                "    } else {\n" +
                "        float maskY = 0.2989 * colorToReplace.r + 0.5866 * colorToReplace.g + 0.1145 * colorToReplace.b;\n" +
                "        float maskCr = 0.7132 * (colorToReplace.r - maskY);\n" +
                "        float maskCb = 0.5647 * (colorToReplace.b - maskY);\n" +
                "        float Y = 0.2989 * textureColor.r + 0.5866 * textureColor.g + 0.1145 * textureColor.b;\n" +
                "        float Cr = 0.7132 * (textureColor.r - Y);\n" +
                "        float Cb = 0.5647 * (textureColor.b - Y);\n" +
                "        float modifiedIntensity = thresholdSensitivity / 8.0;\n" +
                "        float modifiedSmoothing = smoothing / 2.0;\n" +
                "        float blendValue = smoothstep(modifiedIntensity, modifiedIntensity + modifiedSmoothing, distance(vec2(Cr, Cb), vec2(maskCr, maskCb)));\n" +
                "        gl_FragColor = vec4(mix(vec3(0.0, 0.0, 0.0), textureColor.rgb, textureColor.a * blendValue), textureColor.a * blendValue);\n" +
                "    }\n" +
                "}\n"

    /**
     * Returns the fragment shader handle, not a time.
     */
    override fun getDuration(): Int? =
        fragmentShader

    /**
     * Returns the vertex shader handle, not a position.
     */
    override fun getCurrentPosition(): Int? =
        vertexShader

    /**
     * This is true once start has run, and false after release, because release stores null.
     */
    override fun isPlaying(): Boolean =
        getCurrentPosition() != null && getDuration() != null

    /**
     * Compiling is a GL call, so a GL context must be current on this thread.
     */
    override fun start() {
        vertexShader = GlUtil.compileShader(vertexSource, GLES20.GL_VERTEX_SHADER)
        fragmentShader = GlUtil.compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER)
    }

    /**
     * Zero marks a handle as deleted, and WaveDistortionFilter.allocate treats a zero program as needing a
     * rebuild.
     */
    override fun release() {
        // Each handle is deleted and cleared on its own, so a second release, or one after a
        // partial start, skips any handle that is already null.
        getCurrentPosition()?.let {
            GLES20.glDeleteShader(it)
            vertexShader = null
        }
        getDuration()?.let {
            GLES20.glDeleteShader(it)
            fragmentShader = null
        }
    }

}
