package unnamed

import com.quavetia.plugin.media.model.component.TrimConstant

/**
 * Speed rules of a clip: a clip may play at most 4x, and no faster than leaves it
 * TrimConstant.MIN_DURATION long.
 */
object SpeedConverter {
    fun limitSpeed(speed: Double, durationUs: Long): Double {
        val maxSpeed = (durationUs.toDouble() / TrimConstant.MIN_DURATION).coerceAtMost(4.0)
        return speed.coerceAtMost(maxSpeed)
    }
}
