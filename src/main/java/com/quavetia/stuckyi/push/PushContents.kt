package com.quavetia.stuckyi.push

import android.content.Context

import androidx.annotation.Keep

/**
 * Maps the push payload's short keys ("ic", "tlt", "mId") to fields. Every field goes through
 * checkNullString, so each one is either null or a non-blank-literal value.
 */
@Keep
data class PushContents(val data: Map<String, String>) {
    val icon: String? = checkNullString(data["ic"])
    val title: String? = checkNullString(data["tlt"])
    val content: String? = checkNullString(data["content"])
    val img: String? = checkNullString(data["img"])
    val img_b: String? = checkNullString(data["img_b"])
    val action: String? = checkNullString(data["action"])
    val mid: String? = checkNullString(data["mId"])

    // Empty values and the literal "null" (any case) are treated as missing.
    private fun checkNullString(value: String?) = if (value.isNullOrEmpty() || value.equals("null", true)) {
        null
    } else {
        value
    }

    // Prefers the high-resolution image on screens with a density of 2.0 or more.
    fun getImgString(context: Context) = if (img_b != null) {
        // img_b is used only when img is also present; with img_b alone, the result is img, which
        // is null.
        if (img != null && (context.resources.displayMetrics.density >= 2)) {
            img_b
        } else {
            img
        }
    } else {
        img
    }

    /**
     * Only the title and content are required. Images, icon, action and mid may all be null.
     */
    fun isValid(): Boolean {
        return title != null && content != null
    }
}
