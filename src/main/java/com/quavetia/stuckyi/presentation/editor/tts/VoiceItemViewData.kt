/*
 * Display state for one voice; speed and selection are mutable, and speed is read when a TTS track
 * is built.
 */
package com.quavetia.stuckyi.presentation.editor.tts

data class VoiceItemViewData(
    val id: Long,
    val name: String,
    val thumbnail: String,
    val pitch: String,
    val speaker: String,
    var speed: String,
    val categoryId: Int,
    val isFirstItemInCategory: Boolean,  // 카테고리의 첫 아이템인지 여부
    var isSelected: Boolean = false
)
