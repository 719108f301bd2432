/*
 * Contract for collecting a ScopedBinder's values through a suspending block returning R.
 */
package unnamed

interface FlowConsumer<R> {

    fun <Q> collectWith(source: ScopedBinder<out Q>, block: suspend (Q) -> R)
}
