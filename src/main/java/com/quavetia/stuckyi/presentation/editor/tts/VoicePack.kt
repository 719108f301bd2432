/*
 * Groups one category tab with the voices listed under it.
 */
package com.quavetia.stuckyi.presentation.editor.tts

data class VoicePack(
    val category: VoiceCategoryViewData,
    val itemList: List<VoiceItemViewData>,
)
