/*
 * A null join state counts as done, as does one whose isSuccess is true.
 */
package unnamed

public inline val LJoinState?.isNullOrDone: Boolean
    get() = this == null || isSuccess
