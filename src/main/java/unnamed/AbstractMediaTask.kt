package unnamed

/**
 * Combines ThrowableConsumer2 behaviour with the MediaTaskSource contract.
 */
abstract class AbstractMediaTask : ThrowableConsumer2(), MediaTaskSource
