/*
 * Plays one short vibration, by default 40 ms at amplitude 50. From API 26 it uses
 * VibrationEffect, and otherwise it uses the duration-only call.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrationHelper(
    context: Context,
    private val milliseconds: Long = 40L,
    private val amplitude: Int = 50,
) {
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot throws for amplitudes outside 1 to 255, and that case falls back to
            // the duration-only call.
            try {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(milliseconds, amplitude),
                )
            } catch (e: Exception) {
                vibrator.vibrate(milliseconds)
            }
        } else {
            vibrator.vibrate(milliseconds)
        }
    }
}
