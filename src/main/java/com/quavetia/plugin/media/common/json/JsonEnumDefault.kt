package com.quavetia.plugin.media.common.json

/**
 * Marks the enum constant JsonEnumAdapter returns for a value it does not know.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonEnumDefault
