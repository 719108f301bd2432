/*
 * A Gson ExclusionStrategy that filters fields by marker annotations and by whether versionCode
 * lies in a field's VersionRange. Classes are never skipped.
 */
package unnamed

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * 버젼 분기
 */
class VersionExclusionStrategy constructor(
    private val versionCode: Long
) : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        f ?: return true
        if (f.declaredClass.getAnnotation(FieldTypeMarker::class.java) != null) {
            return (f.getAnnotation(FieldOnlyMarker::class.java) != null)
                .not()
        }
        // The range is half-open: with from=10 and to=20, versionCode 10 keeps the field and 20
        // skips it.
        return if (f.getAnnotation(VersionRange::class.java) != null) {
            f.getAnnotation(VersionRange::class.java)!!.let { range ->
                versionCode < range.from || versionCode >= range.to
            }
        } else {
            f.getAnnotation(FieldTypeMarker::class.java) != null
        }
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
