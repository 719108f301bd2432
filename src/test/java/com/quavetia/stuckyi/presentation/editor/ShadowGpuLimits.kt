package com.quavetia.stuckyi.presentation.editor

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20

/** Test stand-in: a device GPU's size limits, which Robolectric's GL (no context) leaves at 0. */
@Implements(GLES20::class)
class ShadowGpuLimits : ShadowGLES20() {
    companion object {
        @JvmStatic
        @Implementation
        fun glGetIntegerv(pname: Int, params: IntArray, offset: Int) {
            if (pname == GLES20.GL_MAX_TEXTURE_SIZE || pname == GLES20.GL_MAX_RENDERBUFFER_SIZE) params[offset] = 4096
        }
    }
}
