package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.google.gson.Gson

// 필드 이름이 그대로 Gson JSON 키가 된다
@Keep
open class MusicLog {
    var sid: Long = 0
    var pt: Long = 0
    var ut: Long = 0
    var l: String? = null
    var eid: BaiduMusicId? = null

    /**
     * toString gives JSON of the runtime class, and Gson leaves null fields out.
     */
    override fun toString(): String = Gson().toJson(this)
}
