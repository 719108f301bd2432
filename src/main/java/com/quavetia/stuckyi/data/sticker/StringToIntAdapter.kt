/*
 * Gson adapter that writes Int values as JSON numbers or null, and reads them back from either
 * numbers or numeric strings, rounding decimal text to the nearest integer.
 */
package com.quavetia.stuckyi.data.sticker

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class StringToIntAdapter : TypeAdapter<Int?>() {
    override fun write(writer: JsonWriter, value: Int?) {
        if(value == null) {
            writer.nullValue()
            return
        }
        writer.value(value)
    }

    override fun read(reader: JsonReader): Int? {
        if (reader.peek() === JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        val stringValue = reader.nextString()
        return try {
            Integer.parseInt(stringValue)
        } catch (e: NumberFormatException) {
            // Decimal values are rounded to the nearest integer
            val result = stringValue.toDouble().roundToInt()
            Log.d("StringToObject", "NumberFormatException : $stringValue and fix value $result")
            result
        }
    }
}
