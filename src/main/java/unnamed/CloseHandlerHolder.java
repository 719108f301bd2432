package unnamed;

/**
 * The close action a stream pipeline shares; LazyStream.close() runs it once.
 */
class CloseHandlerHolder {
    Runnable closeHandler;
}
