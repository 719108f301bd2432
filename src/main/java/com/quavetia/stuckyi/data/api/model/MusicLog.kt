package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

/**
 * One play of an externally sourced song, sent in BaiduMusicLogRequestModel: the sound id (sid),
 * its external id (eid), the start time in ms (ut), the playing route (l) and the played seconds
 * (pt).
 */
@Keep
class MusicLog {
    var sid: Long = 0
    var eid: BaiduMusicId? = null
    var ut: Long = 0
    var l: String = ""
    var pt: Long = 0
}
