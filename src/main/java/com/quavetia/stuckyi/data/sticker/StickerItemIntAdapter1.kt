/*
 * A Gson adapter for `Int` fields that accepts numbers given as JSON strings or with a fraction.
 * `write` emits the value or JSON null, and `read` parses the token text and rounds decimal
 * values.
 */
package com.quavetia.stuckyi.data.sticker

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class StickerItemIntAdapter1 : TypeAdapter<Int>() {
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
        // `nextString` accepts both string and number tokens, so 7 and "7" both arrive as "7"; a
        // boolean or object token throws here.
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
