package unnamed

import android.net.Uri

/**
 * Posted on EventBus when an editing session ends: the exported media (null when nothing was
 * exported), whether it came from a template project, and whether the editor was closed by back.
 */
class RefreshEvent(
    val mediaUri: Uri?,
    val isTemplateProject: Boolean,
    val closedByBack: Boolean,
)
