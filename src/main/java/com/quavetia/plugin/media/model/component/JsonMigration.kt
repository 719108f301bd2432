package com.quavetia.plugin.media.model.component

/**
 * One step of a stored trim's format, from version from to version to.
 */
abstract class JsonMigration<T>(val from: Int, val to: Int) {
    abstract fun migrate(data: T, fromVersion: Int, toVersion: Int)
}
