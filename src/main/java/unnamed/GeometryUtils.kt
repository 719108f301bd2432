/*
 * Stateless 2D helpers for angles, distances, mapping points through an Android Matrix, rotation
 * about a center, and a triangle hit test built on cross.
 */
package unnamed

import android.graphics.Matrix
import kotlin.math.cos
import kotlin.math.sin

class GeometryUtils {
    fun angleBetween(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        // atan2 of the vector from point 2 to point 1, so the degrees lie in -180..180; (1,1)
        // measured from (0,0) gives 45.
        val result  = kotlin.math.atan2((y1 - y2).toDouble(), (x1 - x2).toDouble())
        return Math.toDegrees(result).toFloat()
    }

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        val dx = x1 - x2
        val dy = y1 - y2
        return Math.sqrt((dx * dx + dy * dy).toDouble())
    }

    fun inverseMapPoints(matrix: Matrix, points: FloatArray) {
        val inverseMatrix = Matrix()
        // If the matrix is singular, invert returns false and leaves inverseMatrix as identity, so
        // the points stay unchanged.
        matrix.invert(inverseMatrix)
        inverseMatrix.mapPoints(points)
    }

    /**
     * Maps points in place through matrix; the forward counterpart of inverseMapPoints.
     */
    fun mapPoint(matrix: Matrix, points: FloatArray) {
        matrix.mapPoints(points)
    }

    fun isPointInTriangle(px: Float, py: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float): Boolean {
        // Inside means all three edge crosses share a sign, which works for either winding; a zero
        // cross counts as non-negative.
        val sign = cross(px, py, x1, y1, x2, y2) < 0.0F
        val sign1 = cross(px, py, x2, y2, x3, y3) < 0.0F
        val sign2 = cross(px, py, x3, y3, x1, y1) < 0.0F

        return sign == sign1 && sign1 == sign2
    }

    /**
     * Rotates offset (dx, dy) by angle degrees and adds it to (x, y) in resultP[0..1]; angle 90
     * with offset (1, 0) gives about (x, y + 1).
     */
    fun rotatePoint(x: Float, y: Float, dx: Float, dy: Float, angle: Float, resultP: FloatArray) {
        val angleInRadians  = Math.toRadians(angle.toDouble())

        val rotationX = (dx * cos(angleInRadians)) - (dy * sin(angleInRadians))
        val rotationY = (dx * sin(angleInRadians)) + (dy * cos(angleInRadians))

        resultP[0] = x + (rotationX).toFloat()
        resultP[1] = y + (rotationY).toFloat()
    }

    /**
     * Cross product of (p - b) and (a - b): its sign gives p's side of line b–a, and zero means
     * collinear.
     */
    fun cross(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        return (px - bx) * (ay - by) - (ax - bx) * (py - by)
    }
}
