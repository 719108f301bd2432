package com.quavetia.stuckyi.presentation.project

import io.reactivex.functions.Function8

/**
 * Packs eight flags into a HashMap keyed by EditFeature. Each input must be a Boolean or the cast
 * throws ClassCastException, and R must accept a HashMap.
 */
class TrackFlagsCombiner<T1, T2, T3, T4, T5, T6, T7, T8, R> : Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
    override fun a(
        trThumbnail: T1,
        animation: T2,
        effect: T3,
        sound: T4,
        text: T5,
        transition: T6,
        tts: T7,
        voiceChanger: T8,
    ): R {
        return HashMap<EditFeature, Boolean>().apply {
            this[EditFeature.THUMBNAIL] = trThumbnail as Boolean
            this[EditFeature.ANIMATION] = animation as Boolean
            this[EditFeature.EFFECT] = effect as Boolean
            this[EditFeature.SOUND] = sound as Boolean
            this[EditFeature.TEXT] = text as Boolean
            this[EditFeature.TRANSITION] = transition as Boolean
            this[EditFeature.TTS] = tts as Boolean
            this[EditFeature.VOICE_CHANGER] = voiceChanger as Boolean
        } as R
    }
}
