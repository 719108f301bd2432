package com.quavetia.stuckyi.data.sticker

/**
 * What begins a sticker item's playback, one entry per TriggerType. A face trigger is active once
 * the engine has a start time for it on that face; ALWAYS is active from the start.
 */
enum class BeginTrigger(val trigger: TriggerType) {
    FACE_DETECT(TriggerType.FACE_DETECT) {
        override fun isActivated(face: FaceData): Boolean =
            face.isValid && face.getStartTime(trigger) != StickerItem.INVALID_TIME
    },
    ALWAYS(TriggerType.ALWAYS) {
        override fun isActivated(face: FaceData): Boolean = true
    };

    abstract fun isActivated(face: FaceData): Boolean
}
