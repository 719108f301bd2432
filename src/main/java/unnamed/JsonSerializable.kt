package unnamed

import com.google.gson.Gson

interface JsonSerializable {
    /**
     * A new Gson serializes the implementing object on every call.
     */
    fun toJSON(): String = Gson().toJson(this)

    companion object JsonSerialization {
        fun toJsonString(obj: Any): String = Gson().toJson(obj)
    }
}
