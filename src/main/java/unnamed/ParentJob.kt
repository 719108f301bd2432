package unnamed

/**
 * Handle that links a child to its parent; [childCancelled] passes on the cause of a child's cancellation.
 */
@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
public interface ParentJob : ResourceDisposable {
    /**
     * Nullable: a job need not be linked to any parent node.
     */
    public val parent: ParentNode?

    public fun childCancelled(cause: Throwable): Boolean
}
