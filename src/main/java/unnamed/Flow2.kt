/*
 * Declares a stream whose values reach a ValueConsumer through one suspending collect call.
 */
package unnamed

interface Flow2<out T> {

    suspend fun collect(collector: ValueConsumer<in T>)

}
