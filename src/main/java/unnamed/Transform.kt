/*
 * A sealed hierarchy of immutable transform descriptions, ranging from single properties like
 * translation, scale, alpha or rotation to a combined Placement and an indexed Wiggle. The
 * subclasses only hold values and define no behavior of their own.
 */
package unnamed

import android.graphics.PointF
import com.quavetia.stuckyi.engine.gl.drawer.WiggleDrawer.WiggleType
import com.quavetia.stuckyi.extension.halve

sealed class Transform {

    class Translate(val translation: PointF) : Transform()

    class Scale(val value: Float) : Transform()

    class Alpha(val alpha: Float, val useRoundValue: Boolean = true) : Transform()

    class Rotate(val value: Float) : Transform()

    class Placement(
        val scale: Float = 1f,
        val rotate: Float = 0f,
        val translation: PointF = PointF(),
        val axisRotate: Float? = null,
        val randomTranslation: Boolean = false
    ) : Transform() {
        companion object {
            /**
             * Copies scale, rotate and randomTranslation, passes the translation through halve(),
             * and leaves axisRotate at its null default.
             */
            fun copyTransform(transform: Placement): Placement {
                return Placement(
                    transform.scale,
                    transform.rotate,
                    transform.translation.halve(),
                    randomTranslation = transform.randomTranslation
                )
            }
        }
    }

    class Wiggle(val index: Int, val amplitude: Float, val wiggleType: WiggleType) : Transform()
}
