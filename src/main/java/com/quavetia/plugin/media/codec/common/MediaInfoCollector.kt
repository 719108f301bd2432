/*
 * Records each MediaPlayInfo twice, as the latest one in a shared Ref and as a new entry in the
 * list, so the caller sees both the last item and the whole sequence.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.model.MediaPlayInfo
import kotlin.jvm.internal.Ref

internal class MediaInfoCollector(
    private val latest: Ref.ObjectRef<MediaPlayInfo?>,
    private val playInfos: MutableList<MediaPlayInfo>
) : (MediaPlayInfo) -> Unit {
    fun collect(info: MediaPlayInfo) {
        latest.element = info
        playInfos.add(info)
    }

    override fun invoke(info: MediaPlayInfo) = collect(info)
}
