/*
 * Compiles the vertex and fragment shaders of a nine-tap blur along one step direction and deletes
 * them on release. start compiles both and stores their ids. The ids are read back through
 * getCurrentPosition for the vertex shader and getDuration for the fragment shader, while
 * isPlaying reports whether both are held.
 */
package unnamed

import android.opengl.GLES20

/**
 * One pass of a 9-tap Gaussian blur along (uTexelWidthOffset, uTexelHeightOffset). With
 * uIncludeAlpha 0 the centre texel's alpha is kept; with 1 alpha is blurred too.
 */
class GaussianBlurShader : Player2 {
    var vertexShaderId: Int? = null
    var fragmentShaderId: Int? = null
    /**
     * Passes the texture coordinate through uTextureMatrix, so the blur samples in the texture's
     * own orientation.
     */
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
     * The weights sum to one, 0.18 + 2 × (0.15 + 0.12 + 0.09 + 0.05) = 1.00, so flat areas keep
     * their brightness. A step of 1/720 along x reaches four texels on each side of a 720-wide
     * texture. With uIncludeAlpha 0.5, alpha lands halfway between centre and blurred.
     */
    val fragmentShaderSource = "precision mediump float;\n" +
        "varying highp vec2 vTextureCoord;\n" +
        "uniform lowp sampler2D sTexture;\n" +
        "uniform float uTexelWidthOffset;\n" +
        "uniform float uTexelHeightOffset;\n" +
        "uniform float uIncludeAlpha;\n" +
        "void main() {\n" +
        "vec2 step = vec2(uTexelWidthOffset, uTexelHeightOffset);\n" +
        "vec4 centre = texture2D(sTexture, vTextureCoord);\n" +
        "vec4 sum = centre * 0.18;\n" +
        "sum += texture2D(sTexture, vTextureCoord - step) * 0.15;\n" +
        "sum += texture2D(sTexture, vTextureCoord + step) * 0.15;\n" +
        "sum += texture2D(sTexture, vTextureCoord - 2.0 * step) * 0.12;\n" +
        "sum += texture2D(sTexture, vTextureCoord + 2.0 * step) * 0.12;\n" +
        "sum += texture2D(sTexture, vTextureCoord - 3.0 * step) * 0.09;\n" +
        "sum += texture2D(sTexture, vTextureCoord + 3.0 * step) * 0.09;\n" +
        "sum += texture2D(sTexture, vTextureCoord - 4.0 * step) * 0.05;\n" +
        "sum += texture2D(sTexture, vTextureCoord + 4.0 * step) * 0.05;\n" +
        "gl_FragColor = vec4(sum.rgb, mix(centre.a, sum.a, uIncludeAlpha));\n" +
        "}\n"

    /**
     * Each call overwrites both ids, so release deletes only the latest pair.
     */
    override fun start() {
        vertexShaderId = GlUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShaderId = GlUtil.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
    }

    override fun getCurrentPosition(): Int? = vertexShaderId

    override fun isPlaying(): Boolean = vertexShaderId != null && fragmentShaderId != null

    override fun getDuration(): Int? = fragmentShaderId

    /**
     * Deletes each held shader and clears its id, so a second release deletes nothing and
     * isPlaying turns false.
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
}
