/*
 * Wraps the GeometryUtils given at construction as a (Matrix, FloatArray) -> Unit function; invoke
 * passes both arguments unchanged to its mapPoint.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.graphics.Matrix
import unnamed.GeometryUtils

internal class MatrixPointMapperSecond(private val geometry: GeometryUtils) :
    (Matrix, FloatArray) -> Unit {
    fun mapPointThrough(matrix: Matrix, points: FloatArray) {
        geometry.mapPoint(matrix, points)
    }

    override fun invoke(p1: Matrix, p2: FloatArray) {
        mapPointThrough(p1, p2)
    }
}
