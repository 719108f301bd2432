/*
 * Describes a frame-sequence sticker's default duration and optional loop range, and serializes
 * itself to pretty-printed JSON. Accessors turn the nullable loop into plain values: -1 for
 * missing indices, and the DEFAULT loop type's value when no loop is set.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.GsonBuilder
import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

import unnamed.FieldTypeMarker
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class SequenceSticker(
        var defaultDuration: Double? = null,
        var loop: Loop? = null
) : Serializable, JsonSerializable {

    @FieldTypeMarker
    var owner: StickerItem = StickerItem.NULL

    /**
     * Converts seconds to microseconds with truncation: 1.5 gives 1_500_000, and null stays null.
     */
    val defaultDurationUs: Long?
        get() = defaultDuration?.let { (it * 1_000_000).toLong() }

    fun loopEndIndex(): Long = loop?.endIndex?.toLong() ?: -1

    fun loopKuruValue(): Int {
        val loopType = loop?.type ?: LoopType.DEFAULT
        return loopType.kuruValue
    }

    fun loopStartIndex(): Long = loop?.startIndex?.toLong() ?: -1

    override fun toJSON(): String =
            GsonBuilder()
                    .setPrettyPrinting()
                    .setExclusionStrategies(JsonExclusionStrategy())
                    .create()
                    .toJson(this)

    @Keep
    data class Loop(
            var type: LoopType,
            var startIndex: Int,
            var endIndex: Int
    ) : Serializable, JsonSerializable {

        // Plain difference, e.g. start 2 and end 10 give 8; it is positive only when validate
        // holds.
        fun frameCount(): Int = endIndex - startIndex

        fun validate(): Boolean {
            return (endIndex > startIndex) && startIndex >= 0
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class LoopType(val kuruValue: Int) : Serializable, JsonSerializable {
        /**
         * kuruValue is the number loopKuruValue reports, and DEFAULT (0) is also what a missing
         * loop yields.
         */
        @JsonEnumDefault DEFAULT(0),
        REPEAT(1),
        STRETCH(2),
        ADJUST_FPS(3);
    }
}
