/*
 * Lists the shortcut buttons of the project screen, each pairing an icon drawable resource with
 * the string resource for its label.
 */
package com.quavetia.stuckyi.presentation.project

import com.fendezo.vitacn.R

enum class ProjectShortcut(val iconResId: Int, val nameResId: Int) {
    THUMBNAIL(R.drawable.btn_project_thumbnail, R.string.project_cover_btn),
    EFFECT(R.drawable.btn_project_effect, R.string.effect_btn),
    SOUND(R.drawable.btn_project_music, R.string.project_home_shortcut_music_btn),
    TEXT(R.drawable.btn_project_text, R.string.project_home_shortcut_text_btn),
    TRANSITION(R.drawable.btn_project_transition, R.string.transition_btn),
    TTS(R.drawable.btn_project_tts, R.string.text_tts_btn),
    ANIMATION(R.drawable.btn_project_animation, R.string.animation_btn),
    VOICE_CHANGER(R.drawable.btn_project_voicechanger, R.string.voicechanger_btn)
}
