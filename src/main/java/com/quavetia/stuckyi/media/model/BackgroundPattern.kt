/*
 * Describes one built-in pattern background: its drawable, its thumbnail and a resource name, plus
 * texture state read from DrawableTextureCache when it is drawn. The companion converts both ways
 * between stored keys and instances. fromName accepts plain names such as "pattern_03" and short
 * keys such as "PT13", and toMatchingKey turns a resource name back into that key, so
 * fromName(toMatchingKey(name)) rebuilds the same pattern for every listed name. Type and
 * resourceName drive id, equals and every cache lookup. Texture id, width and height are refreshed
 * only when textureId is read, so read it before reading width or height.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.BackgroundType
import com.fendezo.vitacn.R
import unnamed.FieldTypeMarker
import unnamed.DrawableTextureCache

@Keep
data class BackgroundPattern(
    override val type: BackgroundType = BackgroundType.PATTERN,
    val resId: Int,
    val thumbnailResId: Int,
    val resourceName: String
) : BackgroundData {
    /**
     * Computed once at construction from type.value followed by resourceName, so two instances
     * with the same type and name get the same id; copies recompute it from the same values.
     */
    override var id: Int = ("${type.value}$resourceName".hashCode())
    /**
     * Stays -1 until a caller assigns a category; copy() and copyAndMigrateResName() do not carry
     * it over.
     */
    var categoryId: Long = -1L

    /**
     * An explicitly set non-empty key wins; otherwise every read derives one from resourceName,
     * e.g. "pattern_12" gives "PT12".
     */
    var localItemMatchingKey: String = ""
        get() {
            return field.ifEmpty { toMatchingKey(resourceName) }
        }

    /**
     * The setter is private, so outside code changes this value only through resetTextureId or
     * clearTextureId.
     */
    @field:FieldTypeMarker
    var textureId: Int = -1
        /**
         * Each read queries the cache by resourceName; a cache miss keeps the last stored value,
         * which starts at -1.
         */
        private set
        get() {
            // Picks up the cached texture id and size for this resource, if any
            val textureId = DrawableTextureCache.loadTexture(resourceName)?.toInt()
            if (textureId != null) {
                // Stores the cached id so later reads still return it if the cache stops
                // answering.
                field = textureId
            }

            // Reading textureId also updates width and height as a side effect, so those fields
            // stay at 1 until textureId has been read with a size in the cache.
            val size = DrawableTextureCache.getSize(resourceName)
            if (size != null) {
                width = size.width
                height = size.height
            }
            return field
        }

    /**
     * Default of 1 rather than 0 keeps any width-to-height ratio defined before a real size
     * arrives.
     */
    @field:FieldTypeMarker
    var width: Int = 1
    @field:FieldTypeMarker
    var height: Int = 1

    fun resetTextureId() {
        // Resets only the local copy; if the cache still answers for resourceName, the next read
        // of textureId restores the cached id.
        textureId = -1
    }

    fun clearTextureId() {
        // Releases the cache entry before resetting the local id, so the later reset is not undone
        // by a stale lookup.
        DrawableTextureCache.releaseTexture(resourceName)
        resetTextureId()
    }

    /**
     * Builds a fresh instance from the four constructor values, so categoryId,
     * localItemMatchingKey and texture state return to their defaults.
     */
    override fun copy(): BackgroundData = BackgroundPattern(type, resId, thumbnailResId, resourceName)

    /**
     * Passes the resource name through ResourceNameNormalizer.padResName, so the copy's id,
     * equality and cache lookups all follow the new name.
     */
    fun copyAndMigrateResName(): BackgroundData = BackgroundPattern(type, resId, thumbnailResId, ResourceNameNormalizer.padResName(resourceName))

    /**
     * Only type and resourceName decide equality; resource ids, category and texture state are
     * ignored.
     */
    override fun equals(other: Any?): Boolean = other is BackgroundPattern && other.type == type && other.resourceName == resourceName

    /**
     * Mixes all four constructor values with the usual multiply-by-31 scheme.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + resId
        result = 31 * result + thumbnailResId
        result = 31 * result + resourceName.hashCode()
        return result
    }

    override fun toString(): String = "BackgroundPattern(type=$type, resId=$resId, thumbnailResId=$thumbnailResId, resourceName=$resourceName)"

    companion object {
        /**
         * Names not listed, including "pattern_11" in its long form, fall through to the
         * pattern_01 entry; "PT11" through "PT21" map to resource names "pattern_11" through
         * "pattern_21".
         */
        fun fromName(name: String): BackgroundPattern = when (name) {
            "pattern_01" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_01,
                thumbnailResId = R.drawable.pattern_01_thumb,
                resourceName = "pattern_01"
            )
            "pattern_02" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_02,
                thumbnailResId = R.drawable.pattern_02_thumb,
                resourceName = "pattern_02"
            )
            "pattern_03" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_03,
                thumbnailResId = R.drawable.pattern_03_thumb,
                resourceName = "pattern_03"
            )
            "pattern_04" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_04,
                thumbnailResId = R.drawable.pattern_04_thumb,
                resourceName = "pattern_04"
            )
            "pattern_05" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_05,
                thumbnailResId = R.drawable.pattern_05_thumb,
                resourceName = "pattern_05"
            )
            "pattern_06" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_06,
                thumbnailResId = R.drawable.pattern_06_thumb,
                resourceName = "pattern_06"
            )
            "pattern_07" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_07,
                thumbnailResId = R.drawable.pattern_07_thumb,
                resourceName = "pattern_07"
            )
            "pattern_08" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_08,
                thumbnailResId = R.drawable.pattern_08_thumb,
                resourceName = "pattern_08"
            )
            "pattern_christmas_01" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_christmas_01,
                thumbnailResId = R.drawable.pattern_thumb_christmas_01,
                resourceName = "pattern_christmas_01"
            )
            "pattern_christmas_02" -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_christmas_02,
                thumbnailResId = R.drawable.pattern_thumb_christmas_02,
                resourceName = "pattern_christmas_02"
            )
            "PT11"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_11,
                thumbnailResId = R.drawable.pattern_11_thumb,
                resourceName = "pattern_11"
            )
            "PT12"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_12,
                thumbnailResId = R.drawable.pattern_12_thumb,
                resourceName = "pattern_12"
            )
            "PT13"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_13,
                thumbnailResId = R.drawable.pattern_13_thumb,
                resourceName = "pattern_13"
            )
            "PT14"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_14,
                thumbnailResId = R.drawable.pattern_14_thumb,
                resourceName = "pattern_14"
            )
            "PT15"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_15,
                thumbnailResId = R.drawable.pattern_15_thumb,
                resourceName = "pattern_15"
            )
            "PT16"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_16,
                thumbnailResId = R.drawable.pattern_16_thumb,
                resourceName = "pattern_16"
            )
            "PT17"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_17,
                thumbnailResId = R.drawable.pattern_17_thumb,
                resourceName = "pattern_17"
            )
            "PT18"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_18,
                thumbnailResId = R.drawable.pattern_18_thumb,
                resourceName = "pattern_18"
            )
            "PT19"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_19,
                thumbnailResId = R.drawable.pattern_19_thumb,
                resourceName = "pattern_19"
            )
            "PT20"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_20,
                thumbnailResId = R.drawable.pattern_20_thumb,
                resourceName = "pattern_20"
            )
            "PT21"
            -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_21,
                thumbnailResId = R.drawable.pattern_21_thumb,
                resourceName = "pattern_21"
            )
            else -> BackgroundPattern(
                type = BackgroundType.PATTERN,
                resId = R.drawable.pattern_01,
                thumbnailResId = R.drawable.pattern_01_thumb,
                resourceName = "pattern_01"
            )
        }

        /**
         * Reverses fromName's key scheme: the first eight patterns and both Christmas patterns map
         * to themselves, "pattern_11" through "pattern_21" map to "PT11" through "PT21", and any
         * other name maps to "pattern_01".
         */
        fun toMatchingKey(resourceName: String): String = when (resourceName) {
            "pattern_christmas_01" -> "pattern_christmas_01"
            "pattern_christmas_02" -> "pattern_christmas_02"
            "pattern_01" -> "pattern_01"
            "pattern_02" -> "pattern_02"
            "pattern_03" -> "pattern_03"
            "pattern_04" -> "pattern_04"
            "pattern_05" -> "pattern_05"
            "pattern_06" -> "pattern_06"
            "pattern_07" -> "pattern_07"
            "pattern_08" -> "pattern_08"
            "pattern_11" -> "PT11"
            "pattern_12" -> "PT12"
            "pattern_13" -> "PT13"
            "pattern_14" -> "PT14"
            "pattern_15" -> "PT15"
            "pattern_16" -> "PT16"
            "pattern_17" -> "PT17"
            "pattern_18" -> "PT18"
            "pattern_19" -> "PT19"
            "pattern_20" -> "PT20"
            "pattern_21" -> "PT21"
            else -> "pattern_01"
        }
    }
}
