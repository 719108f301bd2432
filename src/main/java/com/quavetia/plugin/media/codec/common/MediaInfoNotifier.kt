/*
 * Holds back the constructed MediaPlayInfo until invoked, then passes it to the optional callback;
 * without a callback, invoking does nothing.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.model.MediaPlayInfo

internal class MediaInfoNotifier(
    private val callback: ((MediaPlayInfo) -> Unit)?,
    private val info: MediaPlayInfo
) : () -> Unit {
    fun notifyInfo() {
        callback?.invoke(info)
    }

    override fun invoke() = notifyInfo()
}
