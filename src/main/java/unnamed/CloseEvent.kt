package unnamed

/**
 * Posted on EventBus to close the editing screens: "main" when the editor is left, "all" when the
 * whole edit flow is done.
 */
class CloseEvent(val target: String)
