/*
 * Serializes objects to JSON strings, creating a new Gson instance for each call.
 */
package unnamed

import com.google.gson.Gson

interface JsonSerializable {
    fun toJSON(): String = Gson().toJson(this)

    companion object JsonSerialization {
        fun toJsonString(value: Any): String = Gson().toJson(value)
    }
}
