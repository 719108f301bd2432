package com.quavetia.stuckyi.data.api.model

/**
 * Download and new-mark states of a sound or sound effect (SoundInfo, SfxInfo).
 */
class StickerStatus {
    enum class ReadyStatus(val value: Int) {
        INITIAL(0),
        DOWNLOADING(1),
        READY(2),
        FAILED_OR_UPDATED(3)
    }

    enum class MainNewStatus {
        NOT_YET
    }
}
