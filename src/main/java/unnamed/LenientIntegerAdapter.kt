/*
 * Gson adapter for a nullable Int that reads JSON null as null and accepts numbers written as
 * strings or decimals, rounding decimals; it writes plain numbers or null.
 */
package unnamed

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import kotlin.math.roundToInt

class LenientIntegerAdapter : TypeAdapter<Int?>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): Int? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val stringValue = reader.nextString()
        return try {
            stringValue.toInt()
        } catch (e: NumberFormatException) {
            // Rounding puts halves up, so "2.5" gives 3; a string that is not numeric throws
            // NumberFormatException out of read.
            val rounded = stringValue.toDouble().roundToInt()
            Log.d("StringToObject", "NumberFormatException : $stringValue and fix value $rounded")
            rounded
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Int?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }
}
