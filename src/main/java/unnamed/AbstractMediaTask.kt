package unnamed

/**
 * Combines CancelHandlerBase behaviour with the MediaTaskSource contract.
 */
abstract class AbstractMediaTask : CancelHandlerBase(), MediaTaskSource
