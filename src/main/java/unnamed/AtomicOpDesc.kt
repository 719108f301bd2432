package unnamed

/**
 * Descriptor of an atomic operation.
 */
internal abstract class AtomicOpDesc {
    /**
     * Must be assigned before use; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var atomicOp: AtomicOp<*>

    abstract fun prepare(op: AtomicOp<*>): Any?

    abstract fun complete(op: AtomicOp<*>, failure: Any?)
}
