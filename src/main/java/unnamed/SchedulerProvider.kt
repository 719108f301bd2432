/*
 * Selects the Main scheduler once, at object initialization. Factories come either from the fast
 * registry or from the service loader, the one with the highest loadPriority is built, and a
 * fallback is used when none exists or loading throws.
 */
package unnamed

import kotlin.jvm.JvmField

internal object SchedulerProvider {
    /**
     * Read from a property key, defaulting to true.
     */
    private val useFastLoader: Boolean = TransitionValueUtils.getBooleanValue(
        "kotlinx.coroutines.fast.service.loader", true
    )

    @JvmField
    val Main: SchedulerFactory = run {
        try {
            val factories = if (useFastLoader) {
                ServiceRegistry.services()
            } else {
                ServiceLoaderSource.loadAll().asSequence().toList()
            }
            factories.maxByOrNull { it.loadPriority }?.let {
                ServiceFallback.createFactory(it, factories)
            } ?: ServiceFallback.createFallback()
        } catch (e: Throwable) {
            ServiceFallback.createFallback(e)
        }
    }
}
