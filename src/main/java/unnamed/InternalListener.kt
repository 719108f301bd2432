/*
 * Work handle that accepts completion observers; because of its error-level deprecation, any use
 * of it fails to compile.
 */
package unnamed

@Deprecated(
    """This is internal API and may be removed in the future releases""",
    level = DeprecationLevel.ERROR
)
interface InternalListener : WorkHandle {
    fun registerObserver(completion: CompletionObserver)
}
