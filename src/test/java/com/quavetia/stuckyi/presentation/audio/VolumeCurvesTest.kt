package com.quavetia.stuckyi.presentation.audio

import org.junit.Assert.assertEquals
import org.junit.Test

/** The speed slider maps its progress to a value with one curve and back with its inverse. */
class VolumeCurvesTest {

    private fun assertRoundTrip(toValue: (Double) -> Double, toProgress: (Double) -> Double) {
        for (progress in listOf(-2.0, -1.5, -1.0, -0.5, 0.0, 1.0, 2.0)) {
            assertEquals("progress $progress", progress, toProgress(toValue(progress)), 1e-9)
        }
    }

    @Test
    fun piecewiseCurveUndoesHalvingCurve() {
        assertEquals(0.3, VolumeCurves.halvingCurve(-1.5), 1e-9)
        assertRoundTrip(VolumeCurves.halvingCurve, VolumeCurves.piecewiseCurve)
    }

    @Test
    fun offsetCurveUndoesShiftedCurve() {
        assertEquals(3.0, VolumeCurves.shiftedCurve(2.0), 1e-9)
        assertRoundTrip(VolumeCurves.shiftedCurve, VolumeCurves.offsetCurve)
    }
}
