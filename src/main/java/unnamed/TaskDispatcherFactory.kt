/*
 * Contract for objects that build a qw5 from a list of factories, may throw reflection exceptions
 * while doing so, and supply an error hint and a load priority.
 */
package unnamed

import java.lang.reflect.InvocationTargetException

interface TaskDispatcherFactory {
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun createDispatcher(factories: List<TaskDispatcherFactory>): qw5

    fun hintOnError(): String

    // 加载优先级
    val loadPriority: Int
}
