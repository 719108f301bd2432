/*
 * Progress-segment consumer that discards each segment and has no other effect.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.common.ProgressSegment

internal object NoOpCodecConsumer : Function1<ProgressSegment, Unit> {
    override fun invoke(it: ProgressSegment) = Unit
}
