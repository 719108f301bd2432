package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

/**
 * The update time and version of a sample template when the user last opened it.
 */
@Keep
data class SampleProjectHistory(
    val id: Long,
    val update: Long,
    val version: Long
) {
    /** True when the template has been updated or given a newer version since. */
    fun isNew(update: Long, version: Long): Boolean = update > this.update || version > this.version
}
