/*
 * Transition-trim consumer that passes the hash of the fixed MediaPlayInfo, not any value from the
 * trim, to an optional callback. A null callback makes it a no-op.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.TransitionTrim

class TransitionHashNotifier(
    private val callback: ((hash: Int) -> Unit)?,
    private val info: MediaPlayInfo
) : Function1<TransitionTrim, Unit> {
    override fun invoke(trim: TransitionTrim) {
        notifyHash(trim)
    }

    private fun notifyHash(trim: TransitionTrim) {
        callback?.invoke(info.hash)
    }
}
