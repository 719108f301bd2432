package com.quavetia.plugin.media.common.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 每当使用 fromJson 反序列化一个 Enum 类型时，都会回调并将 json 字段的值转化为对应的 Enum 值。
 * 序列化时直接将 Enum 的名称，转换为 json 的值
 * If a deserializing instance encounters an enum value that it does not know about, the constant
 * marked with [JsonEnumDefault] is returned instead. If a default was not set, the enum value will be null instead.
 */
class JsonEnumAdapter<T : Enum<T>> : JsonDeserializer<T>, JsonSerializer<T> {

    private var constants: Array<T>? = null
    private var nameMap: Map<String, T>? = null

    override fun serialize(src: T, type: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.name)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? {
        // The constant table is built once, from the first type seen, so one adapter instance
        // serves a single enum type.
        if (nameMap == null) {
            val clazz = TypeToken.get(type)
            constants = clazz.rawType.enumConstants as Array<T>?
            nameMap = constants!!.associateBy { it.name }
        }

        // 尝试从原始结果中读取 json 的值
        nameMap?.get(json.asString)?.let { return@deserialize it }

        // 读取默认参数
        constants?.forEach { t ->
            val f = t.declaringJavaClass.getField(t.name)
            // The first constant in declaration order that carries JsonEnumDefault wins, and this
            // scan repeats on every unknown value.
            if (f.annotations.find { annotation -> annotation is JsonEnumDefault } != null)
                return@deserialize t
        }
        // An unknown value with no default constant yields null.
        return null
    }

}
