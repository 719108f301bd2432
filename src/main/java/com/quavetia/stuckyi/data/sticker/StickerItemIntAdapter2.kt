/*
 * Reads `Int` JSON fields leniently: null stays null, integer text parses directly, and decimal
 * text is rounded to the nearest `Int`, while `write` outputs plain numbers or null.
 */
package com.quavetia.stuckyi.data.sticker

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class StickerItemIntAdapter2 : TypeAdapter<Int>() {
    override fun write(writer: JsonWriter, value: Int?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value)
    }

    override fun read(reader: JsonReader): Int? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // Reading through `nextString` lets both quoted and unquoted numbers through; other token
        // kinds throw.
        val stringValue = reader.nextString()
        return try {
            stringValue.toInt()
        } catch (e: NumberFormatException) {
            /* Possible Double Value */
            val ret = stringValue.toDouble().roundToInt()
            // Fallback example: "3.5" becomes 4 because `roundToInt` rounds halves upward; "NaN"
            // makes `roundToInt` throw.
            Log.d("StringToObject", "NumberFormatException : $stringValue and fix value $ret")
            ret
        }
    }
}
