/*
 * Returns a new identity Matrix on every call, for use as a lazy initializer.
 */
package com.quavetia.stuckyi.presentation.style

import android.graphics.Matrix

internal object MatrixFactory : () -> Matrix {

    override fun invoke(): Matrix {
        return Matrix()
    }
}
