/*
 * Adapts list appending to a MediaPlayInfo callback; each call appends the info given at
 * construction, not the one passed in.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.model.MediaPlayInfo

internal class AddInfoToList(
    private val playInfos: MutableList<MediaPlayInfo>,
    private val info: MediaPlayInfo
) : (MediaPlayInfo) -> Unit {
    fun add(info: MediaPlayInfo) {
        playInfos.add(this.info)
    }

    override fun invoke(info: MediaPlayInfo) = add(info)
}
