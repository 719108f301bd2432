/*
 * Holds one sound's mutable playback and readiness state as a CommonSoundInfo, with the same
 * fields and defaults as SfxInfo, such as status INITIAL and amplification rate 1.0.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.StickerStatus

@Keep
class SoundInfo(
        override var musicId: Long = -1L
): CommonSoundInfo {
    override var downloadedVersion: Int = 0
    override var useFadeIn: Boolean = false
    override var useFadeOut: Boolean = false
    override var version: Int = 0
    override var status: StickerStatus.ReadyStatus = StickerStatus.ReadyStatus.INITIAL
    override var mainBtnNewMark: StickerStatus.MainNewStatus = StickerStatus.MainNewStatus.NOT_YET
    override var confirmBtnNewMark: StickerStatus.MainNewStatus = StickerStatus.MainNewStatus.NOT_YET
    override var hasPlayed: Boolean = false
    override var audioAmpRate: Double = 1.0

    /**
     * Takes fade flags, amplification rate, status, both new marks and hasPlayed from the given
     * CommonSoundInfo; musicId, version and downloadedVersion are not copied and keep this
     * instance's values.
     */
    override fun apply(soundInfo: CommonSoundInfo) {
        useFadeIn = soundInfo.useFadeIn
        useFadeOut = soundInfo.useFadeOut
        audioAmpRate = soundInfo.audioAmpRate
        status = soundInfo.status
        mainBtnNewMark = soundInfo.mainBtnNewMark
        confirmBtnNewMark = soundInfo.confirmBtnNewMark
        hasPlayed = soundInfo.hasPlayed
    }
}
