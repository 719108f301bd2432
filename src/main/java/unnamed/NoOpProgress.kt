/*
 * Progress callback that discards every value it receives.
 */
package unnamed

object NoOpProgress : (Float) -> Unit {
    override fun invoke(progress: Float) {
    }
}
