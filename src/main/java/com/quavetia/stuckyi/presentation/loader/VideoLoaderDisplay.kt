/*
 * Carries loader visibility, timeline, replace mode and pip effect for VideoLoaderDialog.
 */
package com.quavetia.stuckyi.presentation.loader

data class VideoLoaderDisplay(
    val show: Boolean = false,
    val timeline: Long? = null,
    val isReplaceMode: Boolean = false,
    val pipEffect: Boolean = false,
) {

    fun isHidden(): Boolean = !show
}
