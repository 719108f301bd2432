/*
 * Snaps a dragged view's translation to the centre and edges of a content area, and its rotation
 * to multiples of 90 degrees, by asking one MagneticAligner per axis and one for rotation whether
 * the current value falls in a magnetic range. configure() must run first: it sets the content
 * size and builds the aligners, and until then every snap method returns null. Horizontal and
 * vertical snaps return a one-time offset correction on entering a snap, tracked by a per-axis
 * anchor, while rotation returns the snapped angle itself. Callbacks report whether a centre or
 * right-angle snap is active, and reset() clears per-gesture state.
 */
package com.quavetia.stuckyi.common.view.transform

import android.graphics.Matrix
import android.graphics.RectF
import android.util.Range
import android.view.View
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.magnetic.MagneticSnapper

class TransformSnapper {
    /**
     * One aligner per axis, each built in configure() and replaced on every later call; while null
     * the matching snap method finds no hit and returns null.
     */
    private var horizontalController: MagneticAligner? = null
    private var verticalController: MagneticAligner? = null
    private var rotationController: MagneticAligner? = null
    /**
     * When true, all three snap methods return null at once, leaving anchors and callbacks
     * untouched.
     */
    private var disabled: Boolean = false
    /**
     * Offset recorded when a snap is first hit on that axis; non-null means the correction was
     * already returned, so later calls inside the same snap yield 0f.
     */
    private var horizontalAnchor: Float? = null
    private var verticalAnchor: Float? = null
    /**
     * Each enabled snap call invokes these with the current state every time, not only when it
     * flips.
     */
    private var onHorizontalCenterChanged: (Boolean) -> Unit = IgnoreHorizontalCenter::accept
    private var onVerticalCenterChanged: (Boolean) -> Unit = IgnoreVerticalCenter::accept
    private var onRotationSnapChanged: (Boolean) -> Unit = IgnoreRotationSnap::accept

    /**
     * Content size set by configure(); empty until then, so edge targets and mapped bounds come
     * out as zero.
     */
    private val contentBounds = RectF(0f, 0f, 0f, 0f)
    /**
     * Scratch rect and matrix shared by both axis methods to measure the view's on-screen extent
     * without allocating per call.
     */
    private val transformedBounds = RectF()
    private val matrix = Matrix()

    /**
     * Returns an offset correction on entering a snap, 0f while it holds, or null when no centre
     * or edge is in range.
     */
    fun snapHorizontal(position: Float, offset: Float, view: View): Float? {
        if (disabled) return null

        val horizontal = horizontalController
        horizontal?.submitEvent(MagneticAligner.MagneticEvent.MagneticPosition(position, offset))

        // Maps a content-sized rect through the view's current matrix, so the width used for edge
        // tests is that of the axis-aligned box after scale and rotation.
        transformedBounds.set(0f, 0f, contentBounds.width(), contentBounds.height())
        matrix.set(view.matrix)
        matrix.mapRect(transformedBounds)

        // Prefers the aligner's own position and offset after the event is submitted, falling back
        // to the raw inputs when unconfigured.
        val transformPosition = horizontal?.getPosition() ?: position
        val transformOffset = horizontal?.getOffset() ?: offset
        val translationTotal = transformPosition + transformOffset

        // CENTER tests the view's middle; START and END test its left and right edges, half the
        // transformed width to either side. Edge targets give the middle translation that puts
        // that edge on the content edge, e.g. content width 1000 and transformed width 400 give
        // -500 + 200 = -300 for START, where the left edge lands at -500.
        val hitTest = horizontal?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.CENTER,
                position = translationTotal,
                targetPosition = HorizontalCenterIdentity::identity,
                contains = CenterHitTest::contains
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.START,
                position = translationTotal - transformedBounds.width() / 2f,
                targetPosition = { -0.5f * contentBounds.width() + transformedBounds.width() / 2f },
                contains = StartHitTest::contains
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.END,
                position = translationTotal + transformedBounds.width() / 2f,
                targetPosition = { 0.5f * contentBounds.width() - transformedBounds.width() / 2f },
                contains = EndHitTest::contains
            )
        )

        // True only when the winning hit is the centre; an edge hit reports false.
        onHorizontalCenterChanged.invoke(hitTest?.direction == MagneticAligner.HitDirection.CENTER)

        // Leaving every range clears the anchor so the next entry returns a fresh correction.
        if (hitTest == null) {
            horizontalAnchor = null
            return null
        }

        // The snap correction is returned once on entering a snap; while it holds, no further movement.
        return if (horizontalAnchor == null) {
            // Worked: translationTotal 12 from position 7 and offset 5, with snapPosition 0, gives
            // 0 - 12 + 5 = -7, the offset that puts 7 + offset on 0.
            horizontalAnchor = offset
            hitTest.snapPosition - translationTotal + offset
        } else {
            0f
        }
    }

    /**
     * Unlike the axis methods there is no anchor and no event is submitted first: every call in
     * range returns the absolute snapped angle from the aligner.
     */
    fun snapRotation(position: Float, offset: Float): Float? {
        if (disabled) return null

        val rotation = rotationController

        // The tested angle is offset minus position.
        val newPosition = offset - position

        val hitTest = rotation?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.VARIANT,
                position = newPosition,
                targetPosition = {
                    if (newPosition != 0f) {
                        // Nearest right angle, e.g. 87 / 90 rounds to 1, giving 90; -100 / 90
                        // rounds to -1, giving -90.
                        Math.round(newPosition / 90f) * 90f
                    } else {
                        newPosition
                    }
                },
                contains = RotationHitTest::rotationContains
            )
        )

        // Reports true only when the snapped value is an exact multiple of 90.
        onRotationSnapChanged.invoke(hitTest != null && hitTest.snapPosition % 90f == 0f)

        return hitTest?.snapPosition
    }

    /**
     * Mirrors snapHorizontal on the y axis, using heights, verticalController and verticalAnchor.
     */
    fun snapVertical(position: Float, offset: Float, view: View): Float? {
        if (disabled) return null

        val vertical = verticalController
        vertical?.submitEvent(MagneticAligner.MagneticEvent.MagneticPosition(position, offset))

        transformedBounds.set(0f, 0f, contentBounds.width(), contentBounds.height())
        matrix.set(view.matrix)
        matrix.mapRect(transformedBounds)

        val transformPosition = vertical?.getPosition() ?: position
        val transformOffset = vertical?.getOffset() ?: offset
        val translationTotal = transformPosition + transformOffset

        val hitTest = vertical?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.CENTER,
                position = translationTotal,
                targetPosition = VerticalCenterIdentity::identity,
                contains = VerticalCenterHitTest::contains
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.START,
                position = translationTotal - transformedBounds.height() / 2f,
                targetPosition = { -0.5f * contentBounds.height() + transformedBounds.height() / 2f },
                contains = VerticalStartHitTest::contains
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.END,
                position = translationTotal + transformedBounds.height() / 2f,
                targetPosition = { 0.5f * contentBounds.height() - transformedBounds.height() / 2f },
                contains = VerticalEndHitTest::contains
            )
        )

        onVerticalCenterChanged.invoke(hitTest?.direction == MagneticAligner.HitDirection.CENTER)

        if (hitTest == null) {
            verticalAnchor = null
            return null
        }

        // The snap correction is returned once on entering a snap; while it holds, no further movement.
        return if (verticalAnchor == null) {
            // Recording the offset here makes later calls return 0f until a miss or reset() clears
            // it.
            verticalAnchor = offset
            hitTest.snapPosition - translationTotal + offset
        } else {
            0f
        }
    }

    /**
     * Call with the content size before any snapping; each call rebuilds all three aligners,
     * discarding their earlier state.
     */
    fun configure(width: Int, height: Int, maxMovedX: Int, maxMovedY: Int) {
        contentBounds.set(0f, 0f, width.toFloat(), height.toFloat())

        // Sensitivity is 2% of the size clamped to 10..30, e.g. width 1080 gives 21.6, width 300
        // gives 6 raised to 10, width 2000 gives 40 lowered to 30.
        val horizontalMagneticSensitivity = (width * HORIZONTAL_RATIO).coerceIn(
            MIN_MAGNETIC_SENSITIVITY,
            MAX_MAGNETIC_SENSITIVITY
        )
        // Magnetic points at the centre and both edges, in coordinates with 0 at the content's
        // middle, matching the targets used in snapHorizontal.
        horizontalController = MagneticAligner(
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.CENTER,
                position = 0f,
                magneticSensitivity = horizontalMagneticSensitivity,
                magneticDirection = MagneticAligner.MagneticDirection.HORIZONTAL
            ),
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.START,
                position = -width / 2f,
                magneticSensitivity = horizontalMagneticSensitivity,
                magneticDirection = MagneticAligner.MagneticDirection.HORIZONTAL
            ),
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.END,
                position = width / 2f,
                magneticSensitivity = horizontalMagneticSensitivity,
                magneticDirection = MagneticAligner.MagneticDirection.HORIZONTAL
            )
        )

        val verticalMagneticSensitivity = (height * VERTICAL_RATIO).coerceIn(
            MIN_MAGNETIC_SENSITIVITY,
            MAX_MAGNETIC_SENSITIVITY
        )
        verticalController = MagneticAligner(
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.CENTER,
                position = 0f,
                magneticSensitivity = verticalMagneticSensitivity,
                magneticDirection = MagneticAligner.MagneticDirection.VERTICAL
            ),
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.START,
                position = -height / 2f,
                magneticSensitivity = verticalMagneticSensitivity,
                magneticDirection = MagneticAligner.MagneticDirection.VERTICAL
            ),
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.END,
                position = height / 2f,
                magneticSensitivity = verticalMagneticSensitivity,
                magneticDirection = MagneticAligner.MagneticDirection.VERTICAL
            )
        )

        // Rotation uses a fixed sensitivity of 4 with looping, independent of content size.
        rotationController = MagneticAligner(
            MagneticAligner.MagneticConfig(
                direction = MagneticAligner.HitDirection.VARIANT,
                position = 0f,
                magneticSensitivity = 4f,
                magneticDirection = MagneticAligner.MagneticDirection.NONE,
                mode = MagneticAligner.MagneticMode.NORMAL,
                loop = true
            )
        )
    }

    /**
     * Clears axis aligner state and both anchors so the next hit returns a correction again; the
     * rotation aligner is left as is.
     */
    fun reset() {
        horizontalController?.reset()
        verticalController?.reset()
        horizontalAnchor = null
        verticalAnchor = null
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    companion object {
        private const val HORIZONTAL_RATIO = .02f
        private const val VERTICAL_RATIO = .02f
        private const val MIN_MAGNETIC_SENSITIVITY = 10f
        private const val MAX_MAGNETIC_SENSITIVITY = 30f
    }

    /**
     * Replaces the no-op default; invoked from snapHorizontal on each enabled call.
     */
    fun setOnHorizontalCenterChanged(onHorizontalCenterChanged: (Boolean) -> Unit) {
        this.onHorizontalCenterChanged = onHorizontalCenterChanged
    }

    fun setOnRotationSnapChanged(onRotationSnapChanged: (Boolean) -> Unit) {
        this.onRotationSnapChanged = onRotationSnapChanged
    }

    fun setOnVerticalCenterChanged(onVerticalCenterChanged: (Boolean) -> Unit) {
        this.onVerticalCenterChanged = onVerticalCenterChanged
    }

    /**
     * The centre target is the tested value itself.
     */
    private object HorizontalCenterIdentity {
        fun identity(value: Float): Float = value
    }

    /**
     * Plain range check; the direction argument is ignored here and in the other centre and edge
     * tests below.
     */
    private object CenterHitTest {
        fun contains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean = hitRange.contains(position)
    }

    private object StartHitTest {
        fun contains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean = hitRange.contains(position)
    }

    private object EndHitTest {
        fun contains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean = hitRange.contains(position)
    }

    private object RotationHitTest {
        // Checks the distance to the nearest multiple of 90 degrees.
        fun rotationContains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean =
            if (position != 0f) {
                // E.g. 93 leaves 93 - 90 = 3 and -93 leaves -93 + 90 = -3, which must lie in
                // hitRange.
                hitRange.contains(position - Math.round(position / 90f) * 90f)
            } else {
                // An angle of exactly 0 counts as inside whatever the range.
                true
            }
    }

    private object VerticalCenterIdentity {
        fun identity(value: Float): Float = value
    }

    private object VerticalCenterHitTest {
        fun contains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean = hitRange.contains(position)
    }

    private object VerticalStartHitTest {
        fun contains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean = hitRange.contains(position)
    }

    private object VerticalEndHitTest {
        fun contains(
            position: Float,
            hitRange: Range<Float>,
            direction: MagneticSnapper.Direction
        ): Boolean = hitRange.contains(position)
    }

    /**
     * No-op defaults for the three callbacks until a setter replaces them.
     */
    private object IgnoreHorizontalCenter {
        fun accept(value: Boolean) {
        }
    }

    private object IgnoreVerticalCenter {
        fun accept(value: Boolean) {
        }
    }

    private object IgnoreRotationSnap {
        fun accept(value: Boolean) {
        }
    }
}
