/*
 * Maps a capture back to its media play info. The hash lookup ignores trackPointer and takes the
 * first match, and null returns when neither lookup finds anything.
 */
package com.quavetia.plugin.media.model

/**
 * 根据片段信息查找对应的素材播放信息：先按 hash 完全匹配，
 * 找不到时取下标小于 trackPointer 且 `sourceFilepath` 相同的最后一个
 */
fun CaptureData.findMediaPlayInfo(
    trackPointer: Int,
    allMediaInfos: List<MediaPlayInfo>,
): MediaPlayInfo? {
    val preMediaInfo = allMediaInfos.find { it.hash == sourceMediaHash }
        ?: allMediaInfos.asSequence().filterIndexed { index, mediaPlayInfo ->
            mediaPlayInfo.filepath == sourceFilepath && index < trackPointer
        }.lastOrNull()
    return preMediaInfo
}
