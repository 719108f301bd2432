package com.linecorp.kuru.impl

/**
 * Works out how a camera preview is turned on the display. The editor feeds the engine gallery
 * images and video frames only, so a HumanDetection.ViewModel keeps the unturned default Result.
 */
object CameraDisplayOrientationHelper {
    /** The display rotation in degrees and whether the preview is mirrored (front camera). */
    class Result(val degrees: Int = 0, val mirrored: Boolean = false)
}
