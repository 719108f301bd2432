package unnamed

import com.google.gson.Gson

interface JsonSerializable {
    /**
     * A new Gson serializes the implementing object on every call.
     */
    fun toJsonString(): String = Gson().toJson(this)
}
