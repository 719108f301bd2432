package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.PipTrim

/**
 * Re-cuts the pip clip with the media [hash] after a handle of its layer trim moved by [deltaUs]
 * (world time): the left handle moves the clip's trim start, the right handle its trim end, both
 * by the delta in the clip's own time (times its speed). The start stays at 0 or later and never
 * passes the end. Returns the clip with its new trimInfo and its pip trim; null for an unknown hash.
 */
fun EditorViewModel2.extractMediaAt(hash: Int, deltaUs: Long, isLeft: Boolean): Pair<MediaPlayInfo, PipTrim>? {
    val pip = findPipTrimByHash(hash) ?: return null
    val info = pip.source.mediaPlayInfo
    val trimInfo = info.trimInfo
    val shift = (deltaUs * info.speed).toLong()
    if (isLeft) {
        trimInfo.trimStartTimeUs = (trimInfo.trimStartTimeUs + shift).coerceAtLeast(0L).coerceAtMost(trimInfo.trimEndTimeUs)
    } else {
        trimInfo.trimEndTimeUs = (trimInfo.trimEndTimeUs + shift).coerceAtLeast(trimInfo.trimStartTimeUs)
    }
    return info to pip
}
