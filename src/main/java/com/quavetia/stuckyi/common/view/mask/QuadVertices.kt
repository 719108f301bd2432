/*
 * Holds the four corners of a quad in one float array, with x and then y for vertices 0 to 3. From
 * these it derives the center and two side lengths. centerX and centerY are the plain average of
 * the four corners.
 */
package com.quavetia.stuckyi.common.view.mask

import kotlin.math.pow
import kotlin.math.sqrt

class QuadVertices {
    private val points = FloatArray(8)

    val centerX: Float
        get() {
            return (x0 + x1 + x2 + x3) * 0.25f
        }

    val centerY: Float
        get() {
            return (y0 + y1 + y2 + y3) * 0.25f
        }

    val aspectRatio: Float
        get() {
            // edgeLength() : diagonal() = n : 1
            return edgeLength() / diagonal()
        }

    /**
     * Measures from vertex 0 to vertex 2, which drawQuad in MaskOverlayView draws as a side.
     */
    fun diagonal(): Float {
        return distance(x2, y2, x0, y0)
    }

    var x2: Float
        get() = points[4]
        set(value) {
            points[4] = value
        }

    var y2: Float
        get() = points[5]
        set(value) {
            points[5] = value
        }

    var x0: Float
        get() = points[0]
        set(value) {
            points[0] = value
        }

    var y0: Float
        get() = points[1]
        set(value) {
            points[1] = value
        }

    var x3: Float
        get() = points[6]
        set(value) {
            points[6] = value
        }

    var y3: Float
        get() = points[7]
        set(value) {
            points[7] = value
        }

    var x1: Float
        get() = points[2]
        set(value) {
            points[2] = value
        }

    var y1: Float
        get() = points[3]
        set(value) {
            points[3] = value
        }

    /**
     * Returns the backing array itself, so any write through it moves the vertices.
     */
    fun getValues(): FloatArray = points

    fun edgeLength(): Float = distance(x1, y1, x0, y0)

    fun distance(ax: Float, ay: Float, bx: Float, by: Float): Float {
        return sqrt((bx - ax).pow(2) + (by - ay).pow(2))
    }
}
