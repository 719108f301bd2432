package unnamed

import android.net.Uri

/**
 * Posted on EventBus when an edit session ends: on leaving the editor (no media, closing) or when
 * a project opened from a shared intent has been exported (its media and whether it was a
 * template project). Screens opened from a shared intent close on it.
 */
class RefreshEvent(
    val mediaUri: Uri?,
    val isTemplateProject: Boolean,
    val isClosing: Boolean,
)
