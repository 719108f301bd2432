package com.quavetia.stuckyi.data.api.model

/**
 * Declares mutable per-sound state: versions, amplitude rate, download and new-mark statuses, and
 * play and fade flags.
 */
interface CommonSoundInfo {
    var musicId: Long
    var version: Int
    var audioAmpRate: Double
    var status: StickerStatus.ReadyStatus
    var downloadedVersion: Int
    var mainBtnNewMark: StickerStatus.MainNewStatus
    var confirmBtnNewMark: StickerStatus.MainNewStatus
    var hasPlayed: Boolean
    var useFadeIn: Boolean
    var useFadeOut: Boolean

    /**
     * Takes another CommonSoundInfo as its argument.
     */
    fun apply(soundInfo: CommonSoundInfo)
}
