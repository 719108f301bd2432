/*
 * Seeks the player to the trim's start time in world time through the fragment's seek subject.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

class TextTrimSeekAction(private val fragment: DecorationEditFragment, private val trim: Trim<*>) : () -> Unit {
    override fun invoke() {
        fragment.playerViewModel.seekSubject.onNext(trim.anchor.startPresentationTimeUsInWorld)
    }
}
