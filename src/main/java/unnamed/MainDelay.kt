/*
 * Chooses the default Delayer: MainDispatcher.instance, unless the main.delay flag is set and the
 * available scheduler provider is itself a Delayer.
 */
package unnamed

private val mainDelayEnabled = getBooleanValue("kotlinx.coroutines.main.delay", false)

val defaultDelay = createDefaultDelay()

private fun createDefaultDelay(): Delayer = when {
    !mainDelayEnabled -> MainDispatcher.instance
    else -> {
        val main = SchedulerHolder.schedulerProvider
        if (!main.isUnavailable() && main is Delayer) main else MainDispatcher.instance
    }
}
