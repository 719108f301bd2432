/*
 * Names five wake lock states, Idle through Released.
 */
package unnamed

enum class WakeLockState {
    Idle,
    Acquired,
    Retained,
    Abandoned,
    Released,
}
