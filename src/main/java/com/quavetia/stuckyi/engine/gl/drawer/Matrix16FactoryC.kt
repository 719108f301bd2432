/*
 * Returns a new float array of sixteen zeros, sized for a 4x4 matrix, on every invocation.
 */
package com.quavetia.stuckyi.engine.gl.drawer

internal object Matrix16FactoryC : Function0<FloatArray> {
    override fun invoke(): FloatArray {
        return FloatArray(16)
    }
}
