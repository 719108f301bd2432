/*
 * Lists three reference-count states: Idle, Acquired and Retained.
 */
package unnamed

enum class RefCountState {
    Idle,
    Acquired,
    Retained
}
