/*
 * A Gson exclusion rule that leaves out any field carrying the FieldTypeMarker annotation and
 * never skips a whole class.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import unnamed.FieldTypeMarker

class SkipAnnotatedFieldStrategy : ExclusionStrategy {
    override fun shouldSkipField(field: FieldAttributes?) =
        field?.getAnnotation(FieldTypeMarker::class.java) != null

    override fun shouldSkipClass(clazz: Class<*>?) = false
}
