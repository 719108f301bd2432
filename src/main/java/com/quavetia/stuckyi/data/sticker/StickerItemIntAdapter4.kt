/*
 * Lenient Gson `Int` adapter: a null token yields null, whole-number text parses exactly, and
 * fractional text is rounded; the written form is always a bare number or null.
 */
package com.quavetia.stuckyi.data.sticker

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class StickerItemIntAdapter4 : TypeAdapter<Int>() {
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
        // `nextString` also consumes numeric tokens, returning their literal text, so "5" and 5
        // are handled alike.
        val stringValue = reader.nextString()
        return try {
            stringValue.toInt()
        } catch (e: NumberFormatException) {
            /* Possible Double Value */
            val ret = stringValue.toDouble().roundToInt()
            Log.d("StringToObject", "NumberFormatException : $stringValue and fix value $ret")
            ret
        }
    }
}
