/*
 * A Gson TypeAdapter for Int that writes ints or JSON null. On read it accepts numbers that arrive
 * as strings or with a fractional part.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

class JsonContainerIntAdapter : TypeAdapter<Int>() {
    override fun write(writer: JsonWriter, value: Int?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }

    /**
     * A JSON null is consumed and mapped to null rather than to 0.
     */
    override fun read(reader: JsonReader): Int? {
        if (reader.peek() == JsonToken.NULL) {
            /*如果返回的是null，则使用nextNull方法将reader的读取游标向后移动一位
            * 因为JsonReader内部维护着一个读取游标的下标
            * */
            reader.nextNull()
            return null
        }
        // Gson's nextString returns both string and number tokens as text, so "12" and 12 both
        // reach toInt.
        var stringValue: String = reader.nextString()
        try {
            return stringValue.toInt()
        } catch (exp: NumberFormatException) {
            val value = stringValue.toDouble().roundToInt()
            Log.d("StringToObject", "NumberFormatException : $stringValue and fix value $value")
            return value
        }
    }
}
