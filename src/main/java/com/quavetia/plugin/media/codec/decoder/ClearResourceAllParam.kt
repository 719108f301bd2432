/*
 * Bundles a list of media item types with an optional no-argument callback.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.component.video.MediaItemType

data class ClearResourceAllParam(
    val types: List<MediaItemType>, val callback: (() -> Unit)?
)
