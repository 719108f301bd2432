/*
 * Declares the mutable fields and methods shared by sound entries, from ids and display metadata
 * to duration, sticker links and type enums. The URL methods take their prefix as an argument, so
 * implementations need not store one.
 */
package com.quavetia.stuckyi.data.api.model

import com.quavetia.plugin.media.model.component.impl.AudioTrim

interface CommonSoundData {
    var eid: BaiduMusicId?
    var id: Long
    var name: String?
    var sourceType: String
    var source: String?
    var subName: String?
    var totalDuration: Long?
    var version: Int?
    var startDisplayDate: Long?
    var newMarkEndDate: Long?
    var thumbnail: String?
    var lyric: String?

    var stickerId: Long?
    var stickerCategoryId: Long?

    var internalSourceType: AudioTrim.InternalSourceType?
    var durationText: String
    var downLoadType: StickerV2View.DownloadType?
    var soundType: SoundView.SoundType
    var type: SoundView.SoundViewType?

    fun getThumbnailUrl(cdnPrefix: String): String
    fun getSourceUrl(prefix: String): String

    fun isBaiduSource(): Boolean
    fun getSourceFileName(): String
}
