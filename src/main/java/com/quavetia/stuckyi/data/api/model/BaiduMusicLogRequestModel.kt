/*
 * Wraps a list of MusicLog entries in its single field ls.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

@Keep
class BaiduMusicLogRequestModel(
    val ls: List<MusicLog>
)
