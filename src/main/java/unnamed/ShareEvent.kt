package unnamed

/**
 * Posted on EventBus when an exported video has been handed to a share target.
 */
class ShareEvent
