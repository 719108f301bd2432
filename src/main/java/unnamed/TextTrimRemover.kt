package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim

/**
 * Gets the trim of a decoration the favorites panel just placed (handed on by
 * EditorViewModel2.applyTransition once it stands): it becomes the decoration the panel edits now
 * and joins the panel's queue, whose decorations the panel settles or takes off when the session
 * ends.
 */
class TextTrimRemover(private val fragment: FavoriteProjectFragment) : (Trim<*>) -> Unit {

    override fun invoke(trim: Trim<*>) {
        val decorationTrim = trim as? DecorationTrim ?: return
        fragment.favoriteViewModel.setDecorationTrim(decorationTrim)
        fragment.favoriteViewModel.decorationTrimQueue.add(decorationTrim)
    }
}
