package com.quavetia.stuckyi.presentation.project

import io.reactivex.functions.Function8

/**
 * Packs eight flags into a HashMap keyed by ProjectShortcut. Each input must be a Boolean or the cast
 * throws ClassCastException, and R must accept a HashMap.
 */
class TrackFlagsCombiner<T1, T2, T3, T4, T5, T6, T7, T8, R> : Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
    override fun apply(
        trThumbnail: T1,
        animation: T2,
        effect: T3,
        sound: T4,
        text: T5,
        transition: T6,
        tts: T7,
        voiceChanger: T8,
    ): R {
        return HashMap<ProjectShortcut, Boolean>().apply {
            this[ProjectShortcut.THUMBNAIL] = trThumbnail as Boolean
            this[ProjectShortcut.ANIMATION] = animation as Boolean
            this[ProjectShortcut.EFFECT] = effect as Boolean
            this[ProjectShortcut.SOUND] = sound as Boolean
            this[ProjectShortcut.TEXT] = text as Boolean
            this[ProjectShortcut.TRANSITION] = transition as Boolean
            this[ProjectShortcut.TTS] = tts as Boolean
            this[ProjectShortcut.VOICE_CHANGER] = voiceChanger as Boolean
        } as R
    }
}
