/*
 * Builds a shader pair that draws a black mask whose alpha fades in toward a lower and an upper
 * edge band, leaving the middle opaque. start compiles both sources and keeps their ids, which the
 * Player2 getters expose: getCurrentPosition gives the vertex id and getDuration gives the
 * fragment id. release deletes whichever ids exist and sets them to null, so a second call deletes
 * nothing. Every GLES20 call here needs a current GL context on the calling thread.
 */
package unnamed

import android.opengl.GLES20

class EdgeFadeShaderProgram : Player2 {
    /**
     * Only transforms positions by the MVP matrix; no texture coordinates are passed to the
     * fragment stage.
     */
    private val vertexShaderSource: String =
        "precision highp float;\n" +
            "attribute vec4 aPosition;\n" +
            "uniform mat4 uMvpMatrix;\n" +
            "void main() {\n" +
            "gl_Position = uMvpMatrix * aPosition;\n" +
            "}\n"
    /**
     * Below uLowerTop, alpha follows the distance above uLowerCenter.y; above uUpperBottom, it
     * follows the distance below uUpperCenter.y. Both distances are scaled by 1/uGradientScale,
     * and between the bands alpha is 1. rgb stays 0, and a nonzero uInverse outputs 1 - alpha. In
     * getAlpha, a zero intensity gives a hard edge; otherwise alpha ramps from 0 to 1 -
     * intensity/2 over -deltaY..0, then on to 1 over 0..deltaY. With intensity 0.5 and thickness
     * 0.2, deltaY is 0.1 and the threshold is 0.75, so len 0.05 gives 0.875.
     */
    private val fragmentShaderSource: String =
        "precision highp float;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uInverse;\n" +
            "uniform vec2 uResolution;\n" +
            "uniform vec2 uUpperCenter;\n" +
            "uniform vec2 uLowerCenter;\n" +
            "uniform float uUpperBottom;\n" +
            "uniform float uLowerTop;\n" +
            "uniform float uGradientScale;\n" +
            "float getAlpha(float len, float thickness) {\n" +
            "    float alpha = 0.0;\n" +
            "    if (len > thickness) {\n" +
            "        return 1.0;\n" +
            "    }\n" +
            "\n" +
            "    if (uIntensity == 0.0) {\n" +
            "        if (len > 0.0) {\n" +
            "            return 1.0;\n" +
            "        }\n" +
            "    } else {\n" +
            "        float deltaY = uIntensity * thickness;\n" +
            "        float alphaThreshold = 1.0 - (uIntensity * 0.5);\n" +
            "        if (len > deltaY) {\n" +
            "            alpha = 1.0;\n" +
            "        } else {\n" +
            "            if (len > 0.0) {\n" +
            "                float ratio = len / deltaY;\n" +
            "                alpha = alphaThreshold + (1.0 - alphaThreshold) * ratio;\n" +
            "            } else if (len > -deltaY) {\n" +
            "                float ratio = (len + deltaY) / deltaY;\n" +
            "                alpha = alphaThreshold * ratio;\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "    return alpha;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 uv = gl_FragCoord.xy / uResolution.xy;\n" +
            "    float gradientHeight = uGradientScale;\n" +
            "    float scale = 1.0 / gradientHeight;\n" +
            "    vec4 c = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    if (uv.y <= uLowerTop) {\n" +
            "        float len = (uv.y - uLowerCenter.y) * scale;\n" +
            "        c.a = getAlpha(len, gradientHeight);\n" +
            "    } else if (uv.y > uUpperBottom) {\n" +
            "        float len = -(uv.y - uUpperCenter.y) * scale;\n" +
            "        c.a = getAlpha(len, gradientHeight);\n" +
            "    } else { \n" +
            "        c.a = 1.0;\n" +
            "    }\n" +
            "\n" +
            "    if (uInverse == 0.0) {\n" +
            "        gl_FragColor = c;\n" +
            "    } else {\n" +
            "        gl_FragColor = vec4(c.rgb, 1.0 - c.a);\n" +
            "    } \n" +
            "}"

    /**
     * Null until start compiles the shader, and null again after release.
     */
    private var vertexShaderId: Int? = null
    private var fragmentShaderId: Int? = null

    override fun start() {
        // The vertex shader is compiled before the fragment shader, and each returned id is stored
        // as given.
        setVertexShaderId(GlUtil.compileShader(getVertexShaderSource(), GLES20.GL_VERTEX_SHADER))
        setFragmentShaderId(GlUtil.compileShader(getFragmentShaderSource(), GLES20.GL_FRAGMENT_SHADER))
    }

    override fun getCurrentPosition(): Int? =
        vertexShaderId
    // True once both shaders have been compiled
    override fun isPlaying(): Boolean =
        getCurrentPosition() != null && getDuration() != null
    override fun getDuration(): Int? =
        fragmentShaderId

    fun getFragmentShaderSource(): String {
        return fragmentShaderSource
    }

    fun getVertexShaderSource(): String {
        return vertexShaderSource
    }

    fun setFragmentShaderId(d: Int?) {
        this.fragmentShaderId = d
    }

    fun setVertexShaderId(c: Int?) {
        this.vertexShaderId = c
    }

    /**
     * Deletes each compiled shader and resets its id to null.
     */
    override fun release() {
        var i: Int
        getCurrentPosition()?.let {
            i = it
            GLES20.glDeleteShader(i)
            setVertexShaderId(null)
        }
        getDuration()?.let {
            i = it
            GLES20.glDeleteShader(i)
            setFragmentShaderId(null)
        }
    }
}
