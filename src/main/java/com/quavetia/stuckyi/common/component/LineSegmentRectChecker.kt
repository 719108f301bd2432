/*
 * Tests whether a line segment crosses the border of a rectangle. intersectsRect checks this
 * segment against each edge of r with segmentsCross, reusing one scratch checker set through
 * setSegment. Only edge crossings count, so a segment lying wholly inside r gives false.
 */
package com.quavetia.stuckyi.common.component

import android.graphics.RectF

class LineSegmentRectChecker(
    private var x1: Float = 0F,
    private var y1: Float = 0F,
    private var x2: Float = 0F,
    private var y2: Float = 0F
) {
    fun intersectsRect(r: RectF): Boolean {
        // left
        val tmpSegment = LineSegmentRectChecker()
        tmpSegment.setSegment(r.left, r.top, r.left, r.bottom)
        if (crossesSegment(tmpSegment)) return true

        // right
        tmpSegment.setSegment(r.right, r.top, r.right, r.bottom)
        if (crossesSegment(tmpSegment)) return true

        // top
        tmpSegment.setSegment(r.left, r.top, r.right, r.top)
        if (crossesSegment(tmpSegment)) return true

        // bottom
        tmpSegment.setSegment(r.left, r.bottom, r.right, r.bottom)
        return crossesSegment(tmpSegment)
    }

    fun setSegment(x1: Float, y1: Float, x2: Float, y2: Float) {
        this.x1 = x1
        this.y1 = y1
        this.x2 = x2
        this.y2 = y2
    }

    private fun crossesSegment(other: LineSegmentRectChecker): Boolean {
        // The rectangle edge is passed as the first segment, so its direction decides the
        // collinear branch below.
        return segmentsCross(
            other.x1.toDouble(), other.y1.toDouble(), other.x2.toDouble(), other.y2.toDouble(),
            this.x1.toDouble(), this.y1.toDouble(), this.x2.toDouble(), this.y2.toDouble()
        )
    }

    // Tests segment (x1, y1)-(x2, y2) against segment (x3, y3)-(x4, y4) using cross products
    private fun segmentsCross(
        x1: Double,
        y1: Double,
        x2: Double,
        y2: Double,
        x3: Double,
        y3: Double,
        x4: Double,
        y4: Double
    ): Boolean {
        val dx = x2 - x1
        val dy = y2 - y1
        val dx3 = x3 - x1
        val dy3 = y3 - y1
        val dx4 = x4 - x1
        val dy4 = y4 - y1
        val cross3 = dx * dy3 - dx3 * dy
        val cross4 = dx * dy4 - dx4 * dy
        if (cross3 == 0.0 && cross4 == 0.0) {
            // collinear segments
            if (dx != 0.0) {
                // Offsets are measured along x from (x1, y1). With dx 2 and the other endpoints at
                // offsets 3 and 5, both lie beyond the end, so apart is true and the result is
                // false.
                val apart = !(dx4 * dx3 <= 0.0) && (!(dx3 * dx >= 0.0) ||
                    (if (dx > 0.0) !(dx3 <= dx) && !(dx4 <= dx) else !(dx3 >= dx) && !(dx4 >= dx)))
                return !apart
            }
            if (dy != 0.0) {
                // apart holds when both endpoints lie on the same side, beyond one end of the
                // first segment along y.
                val apart = !(dy4 * dy3 <= 0.0) && (!(dy3 * dy >= 0.0) ||
                    (if (dy > 0.0) !(dy3 <= dy) && !(dy4 <= dy) else !(dy3 >= dy) && !(dy4 >= dy)))
                return !apart
            }
            // Reached only when the first segment has zero length, which makes both cross products
            // zero.
            return false
        }
        val cross34 = dx3 * dy4 - dx4 * dy3
        // Touching counts as crossing. The first test puts (x3, y3) and (x4, y4) on opposite sides
        // of the first segment's line, and the second does the same for (x1, y1) and (x2, y2)
        // against the second line. Example: (0,0)-(2,0) against (1,-1)-(1,1) gives cross3 -2,
        // cross4 2 and cross34 2, so the result is true.
        return cross3 * cross4 <= 0.0 && cross34 * (cross3 + cross34 - cross4) <= 0.0
    }
}
