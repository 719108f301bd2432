/*
 * Provides a base dispatcher whose toString reports Dispatchers.Main or Dispatchers.Main.immediate
 * when this instance is the registry's main dispatcher or its immediate variant; otherwise it
 * reports the class name and identity hash.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher

/**
 * 主线程协程调度器基类
 * toString 时可识别 Dispatchers.Main 与 Dispatchers.Main.immediate
 */
abstract class SchedulerFactory : CoroutineDispatcher() {

    protected fun mainName(): String? {
        val main = DispatcherRegistry.main
        if (this === main)
            return "Dispatchers.Main"
        // A main dispatcher that does not support immediate throws here, and that case counts as
        // having no immediate match.
        val immediate = try {
            main.immediate
        } catch (e: UnsupportedOperationException) {
            null
        }
        if (this === immediate)
            return "Dispatchers.Main.immediate"
        return null
    }

    override fun toString(): String {
        return mainName() ?: "${getClassSimpleName()}@${identityHashHex()}"
    }

    abstract val immediate: SchedulerFactory
}
