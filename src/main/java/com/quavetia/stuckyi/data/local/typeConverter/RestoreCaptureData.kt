/*
 * Rewrites a stored JSON array of media play entries so that each old-style captureData object
 * under videoResolution becomes a structured object. Gson first parses the text into the nested
 * Keep-annotated data classes, but only to check version numbers and gather hashes. org.json then
 * edits the same text key by key. Input that fails the checks comes back unchanged.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class RestoreCaptureData {
    @Keep
    data class MockCaptureData (
        val mock: String?
    )
    @Keep
    data class MockVideoResolution (
        val version: Int?,
        val hash: Int?,
        val captureData: MockCaptureData?
    )
    @Keep
    data class MockMediaPlayInfo  (
        val version: Int?,
        val videoResolution: MockVideoResolution?
    )

    /**
     * Returns the input as is when it is null, parses to an empty list, has any entry with a hash
     * whose two versions are not both 1, or has no such entry with captureData.
     */
    fun restoreCaptureJson(json: String?) : String? {
        if (json == null) return json
        val type = object : TypeToken<List<MockMediaPlayInfo>>() {}.type
        val mockData = Gson().fromJson<MutableList<MockMediaPlayInfo>>(json, type)
        if (mockData == null || mockData.isEmpty()) return json
        //檢查資料格式
        val sourceMediaHashList = mutableListOf<String>()
        var needToRestoreCaptureData = false
        for (md in mockData) {
            val mdVersion = md.version ?: 0
            when(val vr = md.videoResolution) {
                null -> continue
                else -> {
                    // Entries with no videoResolution or no hash are skipped before the version
                    // check, so they never cause an early return.
                    val mh = vr.hash ?: continue
                    val vrVersion = vr.version ?: 0
                    // Hashes are kept as strings so that captureData values can be matched against
                    // them as text in the rewrite loop.
                    sourceMediaHashList.add("$mh")
                    if (mdVersion == 1 && vrVersion == 1) {
                        when(vr.captureData) {
                            null -> {}
                            else -> { needToRestoreCaptureData = true}
                        }
                    } else {
                        return json
                    }
                }
            }
        }
        if (!needToRestoreCaptureData) return json
        var result = json

        val jsonArray = JSONArray(json)
        for (i in 0 until jsonArray.length()) {
            val mediaPlayInfo = jsonArray.getJSONObject(i)
            val videoResolution = mediaPlayInfo.optJSONObject("videoResolution") ?: continue
            if (videoResolution.has("captureData")) {
                try {
                    val captureData = videoResolution.getJSONObject("captureData")
                    var newCaptureData = JSONObject()
                    var rMap = mutableMapOf<String, Any>()
                    val keys = captureData.keys()
                    while (keys.hasNext()) {
                        val next = keys.next()
                        val value = captureData.get(next) ?: throw NullPointerException("null cannot be cast to non-null type java.lang.Object")
                        rMap[next] = value
                        // Each old value is sorted by its shape. For example, with hash 42
                        // gathered, the values "/a.mp4", "42" and "1500" become sourceFilepath,
                        // sourceMediaHash and captureTimeUs; a value of "1" is dropped.
                        when(value.toString().startsWith("/")) {
                            true -> {
                                newCaptureData.put("sourceFilepath", value.toString())
                            }
                            false -> {
                                val item = value.toString() //判斷是hash 還是 captureTime
                                if (sourceMediaHashList.contains(item)) {
                                    newCaptureData.put("sourceMediaHash", item.toInt())
                                } else if (item.toLong() != 1L) {
                                    newCaptureData.put("captureTimeUs", item.toLong())
                                }
                            }
                        }
                    }
                    newCaptureData.put("initialTypeFlag", 1)
                    newCaptureData.put("typeFlag", 1)
                    videoResolution.remove("captureData")
                    // The old object is replaced, not merged, so only the mapped fields and the
                    // two flags remain.
                    videoResolution.putOpt("captureData", newCaptureData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    videoResolution.remove("captureData")
                }
            }
        }
        /**
         * Falls back to the original text if serializing fails.
         */
        result = try {
            jsonArray.toString()
        } catch (e: Exception) {
            result
        }
        return result
    }
}
