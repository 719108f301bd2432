package unnamed

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Gson exclusion strategy of the sticker and admin models: fields marked with FieldTypeMarker are
 * left out of the JSON.
 */
class JsonExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes?): Boolean =
        f?.getAnnotation(FieldTypeMarker::class.java) != null

    override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
}
