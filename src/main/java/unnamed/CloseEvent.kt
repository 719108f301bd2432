package unnamed

/**
 * Posted on EventBus to close open screens: "main" from the editor's main screen, "all" once a
 * project is exported and done.
 */
class CloseEvent(val target: String)
