package unnamed

/**
 * Flow that runs [block] against the collector it is collected with.
 */
internal class BlockFlow<T>(private val block: suspend (ValueConsumer<T>) -> Unit) : SafeCollectFlow<T>() {

    /**
     * Each collection calls block again with that collection's own collector.
     */
    override suspend fun doCollect(collector: ValueConsumer<T>) {
        block(collector)
    }
}
