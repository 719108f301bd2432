package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

/**
 * One music play kept for the usage statistics (StatisticsTracker): the sound id (sid), its
 * external id (eid), the start time in ms (ut), the playing route (l), the played seconds (pt)
 * and the category it was picked from.
 */
@Keep
class ArtisMusicLog {
    var sid: Long = 0
    var eid: BaiduMusicId? = null
    var ut: Long = 0
    var l: String = ""
    var pt: Long = 0
    var categoryId: Long? = null
}
