/*
 * Keeps a fixed, ordered list of resource IDs for sixty watermark drawables and hands it out
 * through a single getter; as a Kotlin object it is built once, on first access.
 */
package com.quavetia.stuckyi.common.component.util

import com.fendezo.vitacn.R

object WatermarkResources {
    /**
     * Entries run from watermark_0000 to watermark_0059 in order, so a drawable's index in the
     * list equals its numeric suffix. listOf gives a read-only List, and a new drawable has to be
     * appended here in sequence to keep that match.
     */
    private val watermarkIds = listOf(
        R.drawable.watermark_0000,
        R.drawable.watermark_0001,
        R.drawable.watermark_0002,
        R.drawable.watermark_0003,
        R.drawable.watermark_0004,
        R.drawable.watermark_0005,
        R.drawable.watermark_0006,
        R.drawable.watermark_0007,
        R.drawable.watermark_0008,
        R.drawable.watermark_0009,
        R.drawable.watermark_0010,
        R.drawable.watermark_0011,
        R.drawable.watermark_0012,
        R.drawable.watermark_0013,
        R.drawable.watermark_0014,
        R.drawable.watermark_0015,
        R.drawable.watermark_0016,
        R.drawable.watermark_0017,
        R.drawable.watermark_0018,
        R.drawable.watermark_0019,
        R.drawable.watermark_0020,
        R.drawable.watermark_0021,
        R.drawable.watermark_0022,
        R.drawable.watermark_0023,
        R.drawable.watermark_0024,
        R.drawable.watermark_0025,
        R.drawable.watermark_0026,
        R.drawable.watermark_0027,
        R.drawable.watermark_0028,
        R.drawable.watermark_0029,
        R.drawable.watermark_0030,
        R.drawable.watermark_0031,
        R.drawable.watermark_0032,
        R.drawable.watermark_0033,
        R.drawable.watermark_0034,
        R.drawable.watermark_0035,
        R.drawable.watermark_0036,
        R.drawable.watermark_0037,
        R.drawable.watermark_0038,
        R.drawable.watermark_0039,
        R.drawable.watermark_0040,
        R.drawable.watermark_0041,
        R.drawable.watermark_0042,
        R.drawable.watermark_0043,
        R.drawable.watermark_0044,
        R.drawable.watermark_0045,
        R.drawable.watermark_0046,
        R.drawable.watermark_0047,
        R.drawable.watermark_0048,
        R.drawable.watermark_0049,
        R.drawable.watermark_0050,
        R.drawable.watermark_0051,
        R.drawable.watermark_0052,
        R.drawable.watermark_0053,
        R.drawable.watermark_0054,
        R.drawable.watermark_0055,
        R.drawable.watermark_0056,
        R.drawable.watermark_0057,
        R.drawable.watermark_0058,
        R.drawable.watermark_0059,
    )

    /**
     * Returns the same stored list on every call, not a copy. Its List type has no mutators, so
     * callers can read and index it but cannot change it through this reference.
     */
    fun getWatermarkIds(): List<Int> = watermarkIds
}
