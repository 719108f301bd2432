/*
 * Converts a Project.Configuration and a list of VideoItem to and from JSON strings, using a Gson
 * instance held by each ProjectConverter object. A null or empty configuration string reads as a
 * default built by Project.Configuration.Builder. A null or empty video string reads as an empty
 * list.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.data.local.model.Project
import unnamed.FieldTypeMarker

class ProjectConverter {
    private var gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?) =
                f?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?) = false
        })
        .create()

    fun serializeConfiguration(someObjects: Project.Configuration): String = gson.toJson(someObjects)

    fun deserializeConfiguration(serializedConfiguration: String?): Project.Configuration {
        if (serializedConfiguration != null && serializedConfiguration.isNotEmpty()) {
            val type = object : TypeToken<Project.Configuration>() {}.type

            return gson.fromJson(serializedConfiguration, type)
        } else {
            return Project.Configuration.Builder().build()
        }
    }

    /**
     * Any exception from parsing gives an empty list, and null entries are dropped, so [null, {…}]
     * yields a one-item list. The result is a new mutable ArrayList.
     */
    fun deserializeVideoItems(someObjects: String?): ArrayList<VideoItem> {
        /**
         * [gson.fromJson] 단계에서 예외가 발생하면 예외 처리를 진행하고 빈 리스트를 반환하도록 함.
         */
        if (someObjects != null && someObjects.isNotEmpty()) {
            // Entries are declared nullable because a JSON array may hold null elements, which
            // filterNotNull then removes.
            val type = object : TypeToken<List<VideoItem?>>() {}.type

            return try {
                // 비어있지 않은 list
                gson.fromJson<List<VideoItem>>(someObjects, type)
            } catch (e: Exception) {
                // 예외 처리를 위한 빈 리스트 생성
                listOf()
            }.filterNotNull().let {
                // gson.fromJson 에서 빈 list가 아닌데 null의 값을 가진 VideoItem들이 포함된 경우에 이를 제거함.
                val list = ArrayList<VideoItem>()
                list.addAll(it)
                list
            }
        } else {
            return ArrayList()
        }
    }

    /**
     * Writes a JSON array, so an empty list is stored as [] and reads back as an empty ArrayList.
     */
    fun serializeVideoItems(someObjects: List<VideoItem>): String = gson.toJson(someObjects)
}
