/*
 * Converts JSON to `Int` and back for Gson, tolerating quoted numbers and decimals. Reading rounds
 * fractional values, and writing emits an `Int` or JSON null unchanged.
 */
package com.quavetia.stuckyi.data.sticker

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class StickerItemIntAdapter3 : TypeAdapter<Int>() {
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
        // The value is taken as text whether the JSON token is a number or a string, so "12" and
        // 12 read the same.
        val stringValue = reader.nextString()
        return try {
            stringValue.toInt()
        } catch (e: NumberFormatException) {
            /* Possible Double Value */
            val ret = stringValue.toDouble().roundToInt()
            // Decimal fallback: "-2.5" gives -2 and "9.4" gives 9; values beyond `Int` range are
            // clamped by `roundToInt`.
            Log.d("StringToObject", "NumberFormatException : $stringValue and fix value $ret")
            ret
        }
    }
}
