package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep

/**
 * Keeps the interface from being removed or renamed by code shrinking.
 */
@Keep
interface JsonMigrationable {
    var version: Int?

    val oldVersion: Int
        get() = version ?: -1

    fun checkVersionAndMigration()

    fun updateVersion(latestVersion: Int) {
        version = latestVersion
    }
}
