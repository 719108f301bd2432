/*
 * Describes one of a fixed set of gradient backgrounds and gets a GL texture id for it from
 * DrawableTextureCache, keyed by its resource name. Equality, hash code and the derived id all
 * depend only on type and resourceName, so resId and thumbnailResId never affect identity. The
 * companion factory turns a stored name back into an instance. copy and copyAndMigrateResName
 * build new instances whose mutable fields start at their defaults. Call getTextureId to obtain a
 * texture and clearTextureId to release it from the cache and forget the stored id.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.BackgroundType
import com.fendezo.vitacn.R

import unnamed.FieldTypeMarker
import unnamed.DrawableTextureCache

@Keep
data class BackgroundGradientColor(
    override val type: BackgroundType = BackgroundType.GRADIENT,
    val resId: Int,
    val thumbnailResId: Int,
    val resourceName: String
) : BackgroundData {
    /**
     * Computed once at construction by hashing the type value's string followed by the name, so
     * two instances with the same type and resourceName start with the same id.
     */
    override var id: Int = (type.value.toString() + resourceName).hashCode()
    var categoryId: Long = -1
    /**
     * Reading returns resourceName whenever the stored value is empty, so assigning an empty
     * string restores the default key.
     */
    var localItemMatchingKey: String = ""
        get() {
            return if (field.isNullOrEmpty()) {
                resourceName
            } else field
        }
    /**
     * -1 means no texture id has been obtained yet; getTextureId overwrites it whenever the cache
     * yields one.
     */
    @FieldTypeMarker private var textureId: Int = -1

    fun clearTextureId() {
        // The cache entry is released before the local id is cleared, so the cached texture and
        // the stored copy are dropped together.
        DrawableTextureCache.releaseTexture(resourceName)
        resetTextureId()
    }

    /**
     * Only the constructor fields carry over; categoryId and localItemMatchingKey return to their
     * defaults in the new instance.
     */
    override fun copy(): BackgroundData {
        return BackgroundGradientColor(
            type,
            resId,
            thumbnailResId,
            resourceName
        )
    }

    /**
     * Works like copy, but the name passes through ResourceNameNormalizer.padResName, so the
     * result's id and equality follow the new name and need not match this instance.
     */
    fun copyAndMigrateResName(): BackgroundData {
        return BackgroundGradientColor(
            type,
            resId,
            thumbnailResId,
            ResourceNameNormalizer.padResName(resourceName)
        )
    }

    /**
     * resId and thumbnailResId are not compared, which keeps equals consistent with hashCode
     * below.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BackgroundGradientColor) {
            other.type == type && other.resourceName == resourceName
        } else {
            false
        }
    }

    // 캐시에 텍스처가 있으면 그 id를 사용함
    public fun getTextureId(): Int {
        // When the cache returns nothing, the last stored id is kept, and that is -1 if no texture
        // was ever loaded.
        DrawableTextureCache.loadTexture(resourceName)?.let {
            textureId = it.toInt()
        }

        return textureId
    }

    fun resetTextureId() {
        textureId = -1
    }

    /**
     * Built from the same two fields that equals compares, so equal instances share a hash code.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + resourceName.hashCode()
        return result
    }

    override fun toString(): String {
        return "BackgroundGradientColor(" +
                "type=$type, " +
                "resId=$resId, " +
                "thumbnailResId=$thumbnailResId, " +
                "resourceName=$resourceName" +
                ")"
    }

    companion object GradientFactory {
        /**
         * Any name outside the eight listed falls back to the gradient_01 entry; for example
         * forName("gradient_09") returns an instance equal to forName("gradient_01").
         */
        fun forName(name: String): BackgroundGradientColor {
            return when (name) {
                "gradient_01" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_01,
                    thumbnailResId = R.drawable.gradient_01_thumb,
                    resourceName = "gradient_01"
                )
                "gradient_02" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_02,
                    thumbnailResId = R.drawable.gradient_02_thumb,
                    resourceName = "gradient_02"
                )
                "gradient_03" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_03,
                    thumbnailResId = R.drawable.gradient_03_thumb,
                    resourceName = "gradient_03"
                )
                "gradient_04" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_04,
                    thumbnailResId = R.drawable.gradient_04_thumb,
                    resourceName = "gradient_04"
                )
                "gradient_05" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_05,
                    thumbnailResId = R.drawable.gradient_05_thumb,
                    resourceName = "gradient_05"
                )
                "gradient_06" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_06,
                    thumbnailResId = R.drawable.gradient_06_thumb,
                    resourceName = "gradient_06"
                )
                "gradient_07" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_07,
                    thumbnailResId = R.drawable.gradient_07_thumb,
                    resourceName = "gradient_07"
                )
                "gradient_08" -> BackgroundGradientColor(
                    resId = R.drawable.gradient_08,
                    thumbnailResId = R.drawable.gradient_08_thumb,
                    resourceName = "gradient_08"
                )
                else -> BackgroundGradientColor(
                    resId = R.drawable.gradient_01,
                    thumbnailResId = R.drawable.gradient_01_thumb,
                    resourceName = "gradient_01"
                )
            }
        }
    }
}
