/*
 * Reads values from a float matrix, with translation at indices 12 and 13. It copies the matrix
 * element by element and recovers the x and y scale from its entries when the rotation angle is
 * known.
 */
package unnamed

import android.util.Log
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

object MatrixHelper {

    /**
     * When the sizes differ, it logs the mismatch and leaves dst untouched.
     */
    fun copyMatrix(src: FloatArray, dst: FloatArray) {
        if (src.size != dst.size) {
            Log.e("MatrixHelper", "invalid size src:${src.size}, dst:${dst.size}")
            return
        }
        (src.indices).forEach {
            dst[it] = src[it]
        }
    }

    fun computeRotatedScale(mat: FloatArray, rotation: Float, scaleX: Float, scaleY: Float, dst: FloatArray) {
        val cosVal = cos(Math.toRadians(rotation.toDouble()))
        // For example, 450 gives 90 / 90 = 1 and -270 gives -3, so both angles take the sine
        // branch.
        val rotationReminder = (rotation % 360f) / 90f
        // At 90 or 270 degrees the cosine is zero, so the scale is read from the sine terms
        if (Math.abs(rotationReminder) == 1f || Math.abs(rotationReminder) == 3f) {
            val sinVal = sin(Math.toRadians(rotation.toDouble()))
            val x = (mat[4] / sinVal).toFloat()
            val y = (mat[1] / sinVal).toFloat()
            // Multiplying by the sign makes each value positive. Each value is then rescaled by
            // the ratio of the given scales.
            dst[0] = sign(y) * y * scaleY / scaleX
            dst[1] = sign(x) * x * scaleX / scaleY
        } else {
            // Dividing by the cosine leaves a result that keeps the sign of the cosine.
            dst[0] = (mat[0] / cosVal).toFloat()
            dst[1] = (mat[5] / cosVal).toFloat()
        }
    }

    fun getTranslateX(mat: FloatArray): Float {
        return mat[12]
    }

    fun getTranslateY(mat: FloatArray): Float {
        return mat[13]
    }
}
