/*
 * Builds a Gson that pretty-prints, writes NaN and infinite floats instead of rejecting them, and
 * leaves out fields annotated with FieldTypeMarker. The exclusion applies only to serialization,
 * so parsing still fills those fields. Because the object is a () -> Gson, it can be passed
 * straight to lazy().
 */
package com.quavetia.stuckyi.common.monitor

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import unnamed.FieldTypeMarker

object GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        return GsonBuilder().setPrettyPrinting()
            .serializeSpecialFloatingPointValues()
            .addSerializationExclusionStrategy(
                AnnotationExclusionStrategy()
            ).create()
    }

    // Skips fields carrying the marker annotation when serializing
    private class AnnotationExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            val annotation = f?.getAnnotation(FieldTypeMarker::class.java)
            return annotation != null
        }

        /**
         * No whole class is skipped, so filtering happens field by field only.
         */
        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }
}
