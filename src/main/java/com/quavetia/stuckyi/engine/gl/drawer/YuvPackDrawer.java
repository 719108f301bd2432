/*
 * Repacks an RGBA source texture into a smaller RGBA texture whose bytes hold Y, U and V values.
 * It does this by drawing a full-screen quad through a fragment shader into an offscreen
 * framebuffer. allocate records the source size and creates the output texture and framebuffer,
 * setupProgram compiles the shader and fills the vertex buffers, and draw renders one frame and
 * returns the output texture id. The width and height fields are shared by all of these: they size
 * the output through the scaled getters and are passed to the shader as the source size. After
 * release, bindFramebuffer, unbindFramebuffer and draw return -1 until allocate runs again.
 */
package com.quavetia.stuckyi.engine.gl.drawer;

import android.opengl.GLES20;

import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils;
import com.linecorp.kale.android.filter.oasis.filter.utils.Rotation;
import com.linecorp.kale.android.filter.oasis.filter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.GlObjectPool;

/**
 * Converts an RGBA texture into packed YUV data drawn into an offscreen framebuffer.
 */
public class YuvPackDrawer {

    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, so a
     * four-vertex triangle strip yields two triangles covering the whole viewport.
     */
    static final float[] VERTEX_COORDS = new float[]{
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f,
    };

    /**
     * Source image size in pixels, -1 until allocate sets it; the output size is derived from
     * these, and draw sends them to the shader unscaled.
     */
    private int width = -1;
    private int height = -1;
    private int[] framebuffers;
    private int[] textures;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer rotationBuffer;

    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int imageSizeLocation;


    /**
     * Each RGBA output texel holds four bytes, so a row of width / 2 texels holds 2 * width luma
     * bytes, which is two source rows; integer division drops an odd last column.
     */
    public int getScaledWidth() {
        return this.width / 2;
    }

    /**
     * The first height / 2 rows hold luma and the next height / 4 hold chroma; with 1920x1080 this
     * gives 960x810 texels, or 3,110,400 bytes, which is 1.5 bytes per source pixel.
     */
    public int getScaledHeight() {
        return this.height / 2 + this.height / 4;
    }


    /**
     * May be called again to resize; the size fields are updated first so the scaled getters below
     * already reflect the new source.
     */
    public void allocate(int w, int h) {
        width = w;
        height = h;
        int scaledWidth = getScaledWidth();
        int scaledHeight = getScaledHeight();

        // Deletes the previous texture and framebuffer before the arrays are replaced, so their GL
        // names are not lost.
        if (framebuffers != null) {
            release();
        }

        framebuffers = new int[1];
        textures = new int[1];

        GLES20.glGenFramebuffers(1, framebuffers, 0);

        // Allocated through GlObjectPool with this drawer as the first argument, matching the
        // deleteTextures call in release.
        GlObjectPool.genTextures(this, 1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        // Storage only, with no pixel data, sized to the packed output rather than the source.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, scaledWidth, scaledHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Nearest filtering makes a later read of this texture return exact packed bytes instead
        // of a blend of neighbouring texels.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, textures[0], 0);

        // Clears while the new texture is attached, so its contents are defined before the first
        // draw; the current clear colour is used.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Unbinds the texture and framebuffer so later GL calls by other code do not modify them.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Nulls each array after deleting, so a second call does nothing and the guards in the other
     * methods return -1.
     */
    public void release() {
        if (textures != null) {
            GlObjectPool.deleteTextures(this, textures.length, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
    }

    /**
     * Returns the output texture id, or -1 before allocate or after release; the viewport is left
     * at the scaled size for the caller to restore.
     */
    public int bindFramebuffer() {
        if (framebuffers == null || textures == null) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glViewport(0, 0, getScaledWidth(), getScaledHeight());
        return textures[0];
    }

    /**
     * Returns the output texture id so the caller can use the packed result once rendering into it
     * has finished.
     */
    public int unbindFramebuffer() {
        if (framebuffers == null || textures == null) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return textures[0];
    }

    /**
     * Must run before draw on a thread with a current GL context. Both shader variants map each
     * output texel to four source pixels. They scale up the texel column and row, and when x
     * passes the image width they move to following rows through the floor(x / width) row step and
     * fract() on the normalized coordinate. For a luma texel with width 8, column 3 starts at x
     * 12.5, which adds one row and samples at x 4.5.
     */
    public void setupProgram(boolean bottomLeftOrigin) {
        // Passes the quad position through unchanged and forwards the texture coordinate to the
        // fragment shader.
        final String vertexShader = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "varying vec2 v_texCoord;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    v_texCoord = inputTextureCoordinate.xy;\n"
            + "}";

        // Flips the y coordinate first, then packs luma the same way as the other variant for
        // flipped y below 2/3. The rest, height / 4 rows, is one chroma region: each texel takes
        // four samples two pixels apart, stepping the source row by two when x wraps. It writes
        // the dot products with v and u alternately into R, G, B and A, each plus a fixed offset.
        final String bottomLeftOriginFS = ""
            + "varying highp vec2 v_texCoord; \n"
            + "uniform sampler2D srcTexture; \n"
            + "uniform highp vec2 imageSize; \n"
            + "highp vec3 y = vec3( 0.25678823529411765, 0.5041294117647058, 0.09790588235294118); \n"
            + "highp vec3 u = vec3(-0.14822650980392155, -0.29098917647058825, 0.4392156862745098); \n"
            + "highp vec3 v = vec3( 0.4392156862745098, -0.3677904313725491, -0.07142525490196078); \n"
            + "\n"
            + "void main (void){ \n"
            + "    highp vec3 colorVec; \n"
            + "    highp vec2 srcVec; \n"
            + "    highp float resultAdd = 0.0; \n"
            + "    highp float posMul; \n"
            + "    highp vec2 flipCoord = vec2(v_texCoord.x, 1.0 - v_texCoord.y); \n"
            + "    highp vec2 pos; \n"
            + "    highp vec3 p0; \n"
            + "    highp vec3 p1; \n"
            + "    highp vec3 p2; \n"
            + "    highp vec3 p3; \n"
            + "    if (2.0 > 3.0 * flipCoord.y) { \n"
            + "        colorVec = y; \n"
            + "        srcVec = floor(flipCoord.xy * (imageSize / vec2(2.0, 2.0 / 1.5))) * vec2(4.0, 2.0) + vec2(0.5, 0.5); \n"
            + "        resultAdd = 0.064453125; \n"
            + "        posMul = 1.0; \n"
            + "        srcVec.y += floor(srcVec.x / imageSize.x) * posMul; \n"
            + "        pos = srcVec; \n"
            + "        p0 = texture2D(srcTexture, fract(pos / imageSize)).rgb; \n"
            + "        p1 = texture2D(srcTexture, fract((pos + (vec2(1.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "        p2 = texture2D(srcTexture, fract((pos + (vec2(2.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "        p3 = texture2D(srcTexture, fract((pos + (vec2(3.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "        gl_FragColor = vec4("
            + "            dot(colorVec, p0) + resultAdd, \n"
            + "            dot(colorVec, p1) + resultAdd, \n"
            + "            dot(colorVec, p2) + resultAdd, \n"
            + "            dot(colorVec, p3) + resultAdd \n"
            + "        ); \n"
            + "    } else { \n"
            + "        srcVec = flipCoord.xy - vec2(0.0, 2.0 / 3.0); \n"
            + "        srcVec = floor(srcVec * (imageSize / vec2(2.0, 8.0 / 6.0))) * vec2(4.0, 4.0) + vec2(1.0, 1.0); \n"
            + "        resultAdd = 0.501953125; \n"
            + "        posMul = 2.0; \n"
            + "        srcVec.y += floor(srcVec.x / imageSize.x) * posMul; \n"
            + "        pos = srcVec; \n"
            + "        p0 = texture2D(srcTexture, fract(pos / imageSize)).rgb; \n"
            + "        p1 = texture2D(srcTexture, fract((pos + (vec2(1.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "        p2 = texture2D(srcTexture, fract((pos + (vec2(2.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "        p3 = texture2D(srcTexture, fract((pos + (vec2(3.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "        gl_FragColor = vec4("
            + "            dot(v, p0) + resultAdd, \n"
            + "            dot(u, p1) + resultAdd, \n"
            + "            dot(v, p2) + resultAdd, \n"
            + "            dot(u, p3) + resultAdd \n"
            + "        ); \n"
            + "    } \n"
            + "} \n";

        // Rows with y below 2/3, the first height / 2 rows, hold luma: each texel dots four
        // consecutive pixels with the y vector and adds an offset. Rows from 2/3 to 5/6 hold U and
        // the rest hold V, each height / 8 rows. A chroma texel samples every second pixel,
        // starting on source row 8j and moving to rows 8j+2, 8j+4 and 8j+6 as x wraps. Each plane
        // is therefore halved in both directions.
        final String TopLeftOriginFS = ""
            + "varying highp vec2 v_texCoord; \n"
            + "uniform sampler2D srcTexture; \n"
            + "uniform highp vec2 imageSize; \n"
            + "highp vec3 y = vec3( 0.25678823529411765, 0.5041294117647058, 0.09790588235294118); \n"
            + "highp vec3 u = vec3(-0.14822650980392155, -0.29098917647058825, 0.4392156862745098); \n"
            + "highp vec3 v = vec3( 0.4392156862745098, -0.3677904313725491, -0.07142525490196078); \n"
            + "\n"
            + "void main (void){ \n"
            + "    highp vec3 colorVec; \n"
            + "    highp vec2 srcVec; \n"
            + "    highp float resultAdd = 0.0; \n"
            + "    highp float posMul; \n"
            + "    if (2.0 > 3.0 * v_texCoord.y) { \n"
            + "        colorVec = y; \n"
            + "        srcVec = floor(v_texCoord.xy * (imageSize / vec2(2.0, 2.0 / 1.5))) * vec2(4.0, 2.0) + vec2(0.5, 0.5); \n"
            + "        resultAdd = 0.064453125; \n"
            + "        posMul = 1.0; \n"
            + "    } else { \n"
            + "        if (5.0 > 6.0 * v_texCoord.y) {"
            + "            colorVec = u; \n"
            + "            srcVec = v_texCoord.xy - vec2(0.0, 2.0 / 3.0); \n"
            + "        } else {"
            + "            colorVec = v; \n"
            + "            srcVec = v_texCoord.xy - vec2(0.0, 5.0 / 6.0); \n"
            + "        } \n"
            + "        srcVec = floor(srcVec * (imageSize / vec2(2.0, 8.0 / 6.0))) * vec2(8.0, 8.0) + vec2(1.0, 1.0); \n"
            + "        resultAdd = 0.501953125; \n"
            + "        posMul = 2.0; \n"
            + "    } \n"
            + "    srcVec.y += floor(srcVec.x / imageSize.x) * posMul; \n"
            + "    highp vec2 pos = srcVec; \n"
            + "    highp vec3 p0 = texture2D(srcTexture, fract(pos / imageSize)).rgb; \n"
            + "    highp vec3 p1 = texture2D(srcTexture, fract((pos + (vec2(1.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "    highp vec3 p2 = texture2D(srcTexture, fract((pos + (vec2(2.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "    highp vec3 p3 = texture2D(srcTexture, fract((pos + (vec2(3.0, 0.0) * posMul)) / imageSize)).rgb; \n"
            + "    gl_FragColor = vec4("
            + "        dot(colorVec, p0) + resultAdd, \n"
            + "        dot(colorVec, p1) + resultAdd, \n"
            + "        dot(colorVec, p2) + resultAdd, \n"
            + "        dot(colorVec, p3) + resultAdd \n"
            + "    ); \n"
            + "} \n";

        // The flag only picks which fragment shader is compiled; the vertex shader and the uniform
        // and attribute names are the same for both.
        final String fragmentShader = (bottomLeftOrigin) ? bottomLeftOriginFS : TopLeftOriginFS;
        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "srcTexture");
        imageSizeLocation = GLES20.glGetUniformLocation(program, "imageSize");

        // GL reads vertex data from a direct buffer in native byte order, four bytes per float.
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

        vertexBuffer.put(VERTEX_COORDS).position(0);

        float[] texture = TextureRotationUtil.IMG_TEXTURE;

        texCoordBuffer = ByteBuffer.allocateDirect(texture.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        texCoordBuffer.put(texture).position(0);

        texture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        rotationBuffer = ByteBuffer.allocateDirect(texture.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        rotationBuffer.put(texture).position(0);
    }

    /**
     * Renders tex2d into the packed output and returns the output texture id, or -1 when no
     * framebuffer is allocated; setupProgram must have run so that program and locations are
     * valid.
     */
    public int draw(int tex2d) {
        if (framebuffers == null || textures == null) {
            return -1;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        // Draws at output size; the viewport is not restored afterwards.
        GLES20.glViewport(0, 0, getScaledWidth(), getScaledHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);

        // Two floats per vertex, matching the two-component entries in the vertex and texture
        // coordinate arrays.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The source goes on unit 0, and the sampler uniform is set to 0 to read from that unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex2d);
        GLES20.glUniform1i(textureLocation, 0);

        // The full source size, not the scaled size, because the shader converts source pixel
        // positions into normalized coordinates by dividing by it.
        FloatBuffer imageSizes = FloatBuffer.wrap(new float[] {width, height});
        GLES20.glUniform2fv(imageSizeLocation, 1, imageSizes);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Clears bindings on units 1 and 0 and leaves unit 0 active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Restores the default framebuffer and no program, so later drawing is not redirected into
        // the packed texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        return textures[0];
    }
}
