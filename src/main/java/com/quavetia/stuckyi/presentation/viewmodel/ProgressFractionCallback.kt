package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * 각 클립의 진행률([0,1])을 전체 진행률 (index + p) / total 로 변환해 전달합니다.
 */
internal class ProgressFractionCallback(
    private val index: Int,
    private val infos: List<MediaPlayInfo>,
    private val callback: ((Float) -> Unit)?,
) : (Float) -> Unit {
    override fun invoke(
        p: Float,
    ) {
        // Example: index 1 of 4 clips with p = 0.5 gives 0.25 + 0.125 = 0.375, so each clip fills
        // an equal quarter.
        val mapped = (index.toFloat() / infos.size) + p * (1f / infos.size)
        callback?.invoke(mapped)
    }
}
