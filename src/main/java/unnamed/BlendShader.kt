/*
 * Builds a two-texture blend effect for OpenGL ES 2.0 from a vertex shader and a fragment shader.
 * The vertex shader maps positions and texture coordinates through two matrices. The fragment
 * shader draws a foreground texture over a background texture, combining them with a blend formula
 * chosen by an integer uniform. start() compiles both sources through GlUtil and stores the
 * handles, the two getters return those handles, isPlaying() reports whether both are set, and
 * release() deletes them. Linking the shaders and setting uniforms happen elsewhere, so start()
 * must run on the GL thread before the handles are used.
 */
package unnamed

import android.opengl.GLES20

/**
 * Implements Player2 by mapping its methods onto the two shader handles; the shader sources are
 * fixed strings built once per instance.
 */
class BlendShader : Player2{
    /**
     * Handle from compiling vertexSource; null until start() runs and null again after release().
     */
    var vertexShader: Int? = null
    /**
     * Handle from compiling fragmentSource, with the same lifecycle as vertexShader.
     */
    var fragmentShader: Int? = null

    /**
     * gl_Position is uMvpMatrix times aPosition, and only the x and y of uTextureMatrix times
     * aTextureCoord reach the fragment stage as vTextureCoord.
     */
    val vertexSource = """precision highp float;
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
     * Mode ids compared against u_blendMode in execute(). An id with no branch there, such as 0
     * (BLEND_NORMAL) or 24 (BLEND_SOFTLIGHT), falls through to returning the blend color itself,
     * so the foreground is composited unchanged.
     */
    private val blendConstants = """const int BLEND_NORMAL = 0;
const int BLEND_SCREEN = 1;
const int BLEND_OVERLAY = 2;
const int BLEND_HARDLIGHT = 3;
const int BLEND_MULTIPLY = 4;
const int BLEND_COLOR_BURN = 5;
const int BLEND_COLOR_DODGE = 6;
const int BLEND_REFLECT = 7;
const int BLEND_GLOW = 8;
const int BLEND_LIGHTEN = 9;
const int BLEND_DARKEN = 10;
const int BLEND_ADD = 11;
const int BLEND_LINEAR_LIGHT = 12;
const int BLEND_LINEAR_BURN = 13;
const int BLEND_LINEAR_DODGE = 14;
const int BLEND_AVERAGE = 15;
const int BLEND_DODGE = 17;
const int BLEND_DIFFERENCE = 18;
const int BLEND_EXCLUSION = 19;
const int BLEND_HARDMIX = 20;
const int BLEND_NEGATION = 21;
const int BLEND_PHOENIX = 22;
const int BLEND_PINLIGHT = 23;
const int BLEND_SOFTLIGHT = 24;
const int BLEND_SUBTRACT = 25;
const int BLEND_VIVIDLIGHT = 26;
const int BLEND_COLOR = 27;
const int BLEND_HUE = 28;
const int BLEND_SATURATION = 29;
const int BLEND_LUMINOSITY = 30;
"""
    /**
     * GLSL formulas for colors in 0..1, most with a float form, a per-channel vec3 form and an
     * opacity form. Most opacity forms compute result*opacity + blend*(1-opacity), but
     * blendAverage and blendDifference mix with base instead. Overlay example: base 0.25 and blend
     * 0.6 gives 2*0.25*0.6 = 0.3, while base 0.75 and blend 0.6 gives 1-2*0.25*0.4 = 0.8. Color
     * dodge tests blend==1.0 and color burn tests blend==0.0 before dividing. Hard light and glow
     * are overlay and reflect with their arguments swapped.
     */
    private val blendFunctions = """
float blendOverlay(float base, float blend) {
    return base<0.5?(2.0*base*blend):(1.0-2.0*(1.0-base)*(1.0-blend));
}

vec3 blendOverlay(vec3 base, vec3 blend) {
    return vec3(blendOverlay(base.r,blend.r),blendOverlay(base.g,blend.g),blendOverlay(base.b,blend.b));
}

vec3 blendOverlay(vec3 base, vec3 blend, float opacity) {
    return (blendOverlay(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendScreen(float base, float blend) {
    return 1.0-((1.0-base)*(1.0-blend));
}

vec3 blendScreen(vec3 base, vec3 blend) {
    return vec3(blendScreen(base.r,blend.r),blendScreen(base.g,blend.g),blendScreen(base.b,blend.b));
}

vec3 blendScreen(vec3 base, vec3 blend, float opacity) {
    return (blendScreen(base, blend) * opacity + blend * (1.0 - opacity));
}

vec3 blendHardLight(vec3 base, vec3 blend) {
    return blendOverlay(blend,base);
}

vec3 blendHardLight(vec3 base, vec3 blend, float opacity) {
    return (blendHardLight(base, blend) * opacity + blend * (1.0 - opacity));
}

vec3 blendMultiply(vec3 base, vec3 blend) {
    return base*blend;
}

vec3 blendMultiply(vec3 base, vec3 blend, float opacity) {
    return (blendMultiply(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendColorDodge(float base, float blend) {
    return (blend==1.0)?blend:min(base/(1.0-blend),1.0);
}

vec3 blendColorDodge(vec3 base, vec3 blend) {
    return vec3(blendColorDodge(base.r,blend.r),blendColorDodge(base.g,blend.g),blendColorDodge(base.b,blend.b));
}

vec3 blendColorDodge(vec3 base, vec3 blend, float opacity) {
    return (blendColorDodge(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendReflect(float base, float blend) {
    return (blend==1.0)?blend:min(base*base/(1.0-blend),1.0);
}

vec3 blendReflect(vec3 base, vec3 blend) {
    return vec3(blendReflect(base.r,blend.r),blendReflect(base.g,blend.g),blendReflect(base.b,blend.b));
}

vec3 blendReflect(vec3 base, vec3 blend, float opacity) {
    return (blendReflect(base, blend) * opacity + blend * (1.0 - opacity));
}

vec3 blendGlow(vec3 base, vec3 blend) {
    return blendReflect(blend,base);
}

vec3 blendGlow(vec3 base, vec3 blend, float opacity) {
    return (blendGlow(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendColorBurn(float base, float blend) {
    return (blend==0.0)?blend:max((1.0-((1.0-base)/blend)),0.0);
}

vec3 blendColorBurn(vec3 base, vec3 blend) {
    return vec3(blendColorBurn(base.r,blend.r),blendColorBurn(base.g,blend.g),blendColorBurn(base.b,blend.b));
}

vec3 blendColorBurn(vec3 base, vec3 blend, float opacity) {
    return (blendColorBurn(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendLighten(float base, float blend) {
    return max(blend,base);
}

vec3 blendLighten(vec3 base, vec3 blend) {
    return vec3(blendLighten(base.r,blend.r),blendLighten(base.g,blend.g),blendLighten(base.b,blend.b));
}

vec3 blendLighten(vec3 base, vec3 blend, float opacity) {
    return (blendLighten(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendDarken(float base, float blend) {
    return min(blend,base);
}

vec3 blendDarken(vec3 base, vec3 blend) {
    return vec3(blendDarken(base.r,blend.r),blendDarken(base.g,blend.g),blendDarken(base.b,blend.b));
}

vec3 blendDarken(vec3 base, vec3 blend, float opacity) {
    return (blendDarken(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendAdd(float base, float blend) {
    return min(base+blend,1.0);
}

vec3 blendAdd(vec3 base, vec3 blend) {
    return min(base+blend,vec3(1.0));
}

vec3 blendAdd(vec3 base, vec3 blend, float opacity) {
    return (blendAdd(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendLinearDodge(float base, float blend) {
    // Note : Same implementation as BlendAddf
    return min(base+blend,1.0);
}

vec3 blendLinearDodge(vec3 base, vec3 blend) {
    // Note : Same implementation as BlendAdd
    return min(base+blend,vec3(1.0));
}

vec3 blendLinearDodge(vec3 base, vec3 blend, float opacity) {
    return (blendLinearDodge(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendLinearBurn(float base, float blend) {
    return max(base+blend-1.0,0.0);
}

vec3 blendLinearBurn(vec3 base, vec3 blend) {
    return max(base+blend-vec3(1.0),vec3(0.0));
}

vec3 blendLinearBurn(vec3 base, vec3 blend, float opacity) {
    return (blendLinearBurn(base, blend) * opacity + blend * (1.0 - opacity));
}

float blendLinearLight(float base, float blend) {
    return blend<0.5?blendLinearBurn(base,(2.0*blend)):blendLinearDodge(base,(2.0*(blend-0.5)));
}

vec3 blendLinearLight(vec3 base, vec3 blend) {
    return vec3(blendLinearLight(base.r,blend.r),blendLinearLight(base.g,blend.g),blendLinearLight(base.b,blend.b));
}

vec3 blendLinearLight(vec3 base, vec3 blend, float opacity) {
    return (blendLinearLight(base, blend) * opacity + blend * (1.0 - opacity));
}
vec3 blendAverage(vec3 base, vec3 blend) {
    return (base+blend)/2.0;
}

vec3 blendAverage(vec3 base, vec3 blend, float opacity) {
    return (blendAverage(base, blend) * opacity + base * (1.0 - opacity));
}vec3 blendDifference(vec3 base, vec3 blend) {
    return abs(base-blend);
}

vec3 blendDifference(vec3 base, vec3 blend, float opacity) {
    return (blendDifference(base, blend) * opacity + base * (1.0 - opacity));
}"""
     /**
      * Pieces are joined in this order because GLSL needs the constants and functions declared
      * before execute() uses them. execute() returns on the first matching mode, and BLEND_DODGE
      * reuses color dodge. main() un-premultiplies the foreground by dividing its rgb by alpha
      * (black when alpha is 0), clamps that to 0..1, and blends it over the background as base
      * with opacity 1.0, so each opacity form returns the bare formula. That result is then mixed
      * with the background by foreground alpha, and output alpha is fixed at 1. Example: fg
      * (0.25,0.25,0.25,0.5) un-premultiplies to 0.5, multiply over bg 0.8 gives 0.4, and the
      * output is 0.8*0.5+0.4*0.5 = 0.6.
      */
     val fragmentSource = "precision mediump float;\n" +
            blendConstants +
            "///////////////////////////////////////////////////////////\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "uniform vec2 u_resolution;\n" +
            "uniform sampler2D u_bgTexture;\n" +
            "uniform int u_blendMode;\n" +
            blendFunctions +
            """
vec3 execute(vec3 base, vec3 blend, float opacity) {
    if (u_blendMode == BLEND_SCREEN) {
        return blendScreen( base, blend,opacity );
    } 
    if (u_blendMode == BLEND_OVERLAY){
        return blendOverlay( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_HARDLIGHT) {
        return blendHardLight( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_MULTIPLY) {
        return blendMultiply( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_COLOR_BURN) {
        return blendColorBurn( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_COLOR_DODGE) {
        return blendColorDodge( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_REFLECT) {
        return blendReflect( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_GLOW) {
        return blendGlow( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_LIGHTEN) {
        return blendLighten( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_DARKEN) {
        return blendDarken( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_ADD) {
        return blendAdd( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_LINEAR_LIGHT) {
        return blendLinearLight( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_LINEAR_BURN) {
        return blendLinearBurn( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_LINEAR_DODGE) {
        return blendLinearDodge( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_AVERAGE) {
        return blendAverage( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_DODGE) {
        return blendColorDodge( base, blend ,opacity);
    }
    if (u_blendMode == BLEND_DIFFERENCE) {
        return blendDifference ( base, blend ,opacity);
    }
    return blend;
}

void main() {
    vec4 fgColor = texture2D(sTexture, vTextureCoord);
    vec4 bgColor = texture2D(u_bgTexture, vTextureCoord);
    vec3 color = execute(bgColor.rgb, clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0), 1.0);
    gl_FragColor = vec4(bgColor.rgb * (1.0 - fgColor.a) + color.rgb * fgColor.a, 1.0);
}
"""

    /**
     * Needs a current GL context. Calling start() again replaces the stored handles, and release()
     * deletes only the handles stored at that time.
     */
    override fun start() {
        vertexShader = GlUtil.compileShader(vertexSource, GLES20.GL_VERTEX_SHADER)
        fragmentShader = GlUtil.compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER)
    }

    /**
     * Returns the vertex shader handle, which is null before start() and after release().
     */
    override fun getCurrentPosition(): Int? {
        return vertexShader
    }

    /**
     * True once start() has assigned both handles. release() sets them to null, so this
     * is false afterwards.
     */
    override fun isPlaying(): Boolean {
        return getCurrentPosition() != null && getDuration() != null
    }

    /**
     * Returns the fragment shader handle, which is null before start() and after release().
     */
    override fun getDuration(): Int? {
        return fragmentShader
    }

    /**
     * Must run on the thread that owns the GL context. A second call deletes nothing.
     */
    override fun release() {
        // Each handle is checked on its own, so a non-null handle is deleted even when the other
        // one is null.
        val vertex = getCurrentPosition()
        if (vertex != null) {
            GLES20.glDeleteShader(vertex)
            vertexShader = null
        }
        val fragment = getDuration()
        if (fragment != null) {
            GLES20.glDeleteShader(fragment)
            fragmentShader = null
        }
    }
}
