/*
 * When invoked with Unit, it pushes its fixed item into the given subject, turning a Unit callback
 * into an item event.
 */
package com.quavetia.stuckyi.presentation.audio

import io.reactivex.subjects.Subject
import unnamed.TimedSelectableItem

internal class ItemEmitter(
    private val relay: Subject<TimedSelectableItem>,
    private val item: TimedSelectableItem
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        relay.onNext(item)
    }
}
