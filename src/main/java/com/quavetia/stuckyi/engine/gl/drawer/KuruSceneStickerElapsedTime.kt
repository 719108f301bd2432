/*
 * Links a video presentation time in microseconds with an anchor and a trim source.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.TrimSource

data class KuruSceneStickerElapsedTime(
    val videoPresentationTimeUs: Long,
    val anchor: Anchor,
    val source: TrimSource,
)
