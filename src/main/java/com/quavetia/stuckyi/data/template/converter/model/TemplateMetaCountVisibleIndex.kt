/*
 * Keeps separate running visible-index counters for base and pip tracks in caller-owned refs, so
 * counting continues across calls and instances sharing them.
 */
package com.quavetia.stuckyi.data.template.converter.model

import kotlin.jvm.internal.Ref

private class TemplateMetaCountVisibleIndex(
    private val baseVisibleIndex: Ref.IntRef,
    private val pipVisibleIndex: Ref.IntRef
) : (TrackPosition) -> Int {
    override fun invoke(trackPosition: TrackPosition): Int =
        when (trackPosition) {
            // Pre-increments and stores back: element 0 returns 1 and leaves 1; PIP counter
            // untouched.
            TrackPosition.BASE -> baseVisibleIndex.element.plus(1).also { baseVisibleIndex.element = it }
            TrackPosition.PIP -> pipVisibleIndex.element.plus(1).also { pipVisibleIndex.element = it }
        }
}
