/*
 * Gson type adapter that maps JSON numbers or numeric strings to `Int`, rounding any fraction, and
 * writes the value back as a plain number or JSON null.
 */
package com.quavetia.stuckyi.data.sticker

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class StickerItemIntAdapter5 : TypeAdapter<Int>() {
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
        // Both number and string tokens are returned as their text here; any other token kind
        // throws.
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
