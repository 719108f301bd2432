/*
 * Ignores each integer's value and only asks the fragment to schedule an ad update.
 */
package unnamed

class IntEventCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<Int> {
    override suspend fun consume(value: Int) {
        fragment.scheduleAdUpdate()
    }
}
