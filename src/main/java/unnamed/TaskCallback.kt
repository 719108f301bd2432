/*
 * Consumer of T with a plain accept and a suspending execute.
 */
package unnamed

public interface TaskCallback<in T> {
    public fun accept(value: T)
    public suspend fun execute(value: T)
}
