/*
 * Holds waveform samples with duration, source path, time offset, peak and level, and can be
 * serialized with Java serialization.
 */
package unnamed

import java.io.Serializable
import java.util.ArrayList

data class WaveSamplingData(
    var duration: Long,
    var samples: FloatArray? = null,
    var floatList: ArrayList<Float>? = null,
    val srcFilePath: String? = null,
    val isRecordingData: Boolean = false
) : Serializable {
    var timeOffset: Long = 0
    var peak: Float = 0f
    var level: Float = 0f
}
