/*
 * Uploads bitmaps into GL_TEXTURE_2D textures, deletes them, and compiles and links shader
 * programs, all through GLES20 calls that need a current GL context on the calling thread. Compile
 * and link failures are logged under TAG and reported as 0, which GL never hands out as a valid
 * shader or program name.
 */
package com.linecorp.kale.android.filter.oasis.filter.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Texture and program helpers for GLES 2.0.
 */
public class OpenGlUtils {
    /**
     * Sentinel for no texture: loadTexture allocates a new texture when given it, and
     * deleteTexture ignores it.
     */
    public static final int NO_TEXTURE = -1;
    private static final String TAG = "OpenGlUtils";

    /**
     * A full-screen quad as triangle strip, x, y, z, w a vertex: bottom-left, bottom-right,
     * top-left, top-right.
     */
    public static final float[] CUBE16 = {
            -1.0f, -1.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f,
    };

    private OpenGlUtils() {
    }

    /**
     * Uploads the bitmap into a new texture, or into usedTexId when it is not NO_TEXTURE, and
     * recycles the bitmap when asked. Returns the texture id.
     */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        // A new texture gets linear filtering and edge clamping. Clamping, with no mipmaps, also
        // lets non-power-of-two bitmaps work under GLES 2.0.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // texSubImage2D keeps the texture's existing storage and parameters, so the bitmap
            // must fit inside the size the texture was first given.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload, once GLUtils has read the pixels.
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed shader is deleted here and 0 returned, so callers never receive a shader that
        // did not compile.
        if (compiled[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Compiles and links the two shaders; returns 0 when either step fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            // The vertex shader already compiled, so it is deleted here to avoid leaking it when
            // the fragment shader fails.
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Deleting attached shaders only flags them. GL frees them with the program, and the
        // linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // On link failure the program is deleted too, leaving 0 as the only failure result the
        // caller must handle.
        if (linked[0] == 0) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
