package com.quavetia.stuckyi.common.view.magnetic

import android.util.Range

/**
 * Magnets on one axis (or on an angle): each MagneticConfig puts one at a position, and hitTest
 * asks them in turn whether a moving value is caught. Each magnet is a MagneticSnapper, so a value
 * that snapped stays held until it leaves the snap range, and is then ignored until it leaves the
 * lock range.
 */
class MagneticAligner(vararg configs: MagneticConfig) {

    /** Which magnet a config or a query means: the centre, the two edges, or a free one. */
    enum class HitDirection {
        CENTER, START, END, VARIANT
    }

    /** How far a caught value is held before it breaks free (see MagneticSnapper). */
    enum class MagneticMode {
        HIGH, NORMAL, LOW
    }

    /** The axis a magnet works on; NONE for an angle. */
    enum class MagneticDirection {
        NONE, HORIZONTAL, VERTICAL
    }

    /**
     * One magnet at position; a value within magneticSensitivity / 2 of it is caught. A looping
     * magnet repeats along its axis (its query's contains decides where), so a long jump of the
     * value does not release it.
     */
    class MagneticConfig(
        val direction: HitDirection,
        val position: Float,
        val magneticSensitivity: Float,
        val magneticDirection: MagneticDirection = MagneticDirection.NONE,
        val mode: MagneticMode = MagneticMode.NORMAL,
        val loop: Boolean = false
    ) {
        companion object {
            /**
             * The guide-line form the outline editors write: value is the magnet's position,
             * threshold its catch width, adaptiveDir the axis it follows. A disabled magnet
             * catches nothing (its catch width is 0).
             */
            operator fun invoke(
                direction: HitDirection,
                value: Float,
                threshold: Float,
                adaptiveDir: MagneticDirection = MagneticDirection.NONE,
                mode: MagneticMode = MagneticMode.NORMAL,
                enabled: Boolean = true,
            ): MagneticConfig = MagneticConfig(direction, value, if (enabled) threshold else 0f, adaptiveDir, mode)
        }
    }

    sealed class MagneticEvent {
        /** The value being moved: where the move started and how far it has gone. */
        class MagneticPosition(val position: Float, val offset: Float) : MagneticEvent()
    }

    /**
     * Asks the magnet of direction about position. targetPosition maps the magnet's position to
     * the value to snap to; contains, when given, replaces the plain range test.
     */
    class HitQuery(
        val direction: HitDirection,
        val position: Float,
        val targetPosition: ((Float) -> Float)? = null,
        val contains: ((Float, Range<Float>, MagneticSnapper.Direction) -> Boolean)? = null
    ) {
        /** The form with targetPosition last, so it can be given as a trailing lambda. */
        constructor(direction: HitDirection, position: Float, targetPosition: (Float) -> Float) :
            this(direction, position, targetPosition, null)
    }

    /** The magnet that caught the value and the value to snap to. */
    class HitResult(val direction: HitDirection, val snapPosition: Float)

    private val configs: List<MagneticConfig> = configs.toList()
    private var snappers: Map<HitDirection, MagneticSnapper> = createSnappers()

    private var position = 0f
    private var offset = 0f

    private fun createSnappers(): Map<HitDirection, MagneticSnapper> =
        configs.associate { config ->
            config.direction to MagneticSnapper(
                config.magneticSensitivity,
                config.direction,
                config.mode,
                true,
                !config.loop
            ).apply { setCurrentPosition(config.position) }
        }

    /** Records the value being moved; getPosition and getOffset give it back. */
    fun submitEvent(event: MagneticEvent) {
        when (event) {
            is MagneticEvent.MagneticPosition -> {
                position = event.position
                offset = event.offset
            }
        }
    }

    fun getPosition(): Float = position

    fun getOffset(): Float = offset

    /** The first query whose magnet catches its value wins; null when none does. */
    fun hitTest(vararg queries: HitQuery): HitResult? {
        for (query in queries) {
            val snapper = snappers[query.direction] ?: continue
            if (!snapper.isEnabled()) continue
            val result = snapper.computeResult(query.position, query.targetPosition, query.contains) ?: continue
            return HitResult(query.direction, result.dst)
        }
        return null
    }

    /** Moves the magnet of direction to position. */
    fun setTarget(direction: HitDirection, position: Float) {
        snappers[direction]?.setCurrentPosition(position)
    }

    /** Drops every snap and lock, as if no value had moved yet. */
    fun reset() {
        snappers = createSnappers()
        position = 0f
        offset = 0f
    }
}
