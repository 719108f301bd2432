/*
 * Gson adapter that reads an Int from a JSON number or numeric string, rounding non-integer text
 * to the nearest Int, and writes Ints back as JSON numbers, with null kept as JSON null.
 */
package unnamed

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import kotlin.math.roundToInt

class FontIntAdapter : TypeAdapter<Int?>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): Int? {
        if (reader.peek() === JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        val strValue = reader.nextString()
        return try {
            strValue.toInt()
        } catch (e: NumberFormatException) {
            val fix = strValue.toDouble().roundToInt()
            Log.d("StringToObject", "NumberFormatException : $strValue and fix value $fix")
            fix
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Int?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value.toInt())
    }
}
