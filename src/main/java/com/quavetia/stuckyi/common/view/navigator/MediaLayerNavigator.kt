package com.quavetia.stuckyi.common.view.navigator

/** The layer timeline's placing rules for new layer trims. */
object MediaLayerNavigator {

    /** How far past the playhead a new sticker goes when one already starts there, in microseconds. */
    private const val INSERT_OFFSET_US = 500_000L

    fun insertOffsetUs(): Long = INSERT_OFFSET_US
}
