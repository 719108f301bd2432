package unnamed

/**
 * Posted on EventBus when the exported video was shared.
 */
class ShareEvent
