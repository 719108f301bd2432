/*
 * Makes a new throwable of the same class from an existing one, passing the original to the
 * constructor or attaching it with initCause, or gives null when no copy can be made.
 * copyThrowable returns a SelfBoundThrowable's own self and hands every other throwable to a
 * converter chosen once from AndroidBuildProbe, falling back to ThrowableConstructorCache if that
 * check throws. getCopier accepts only public constructors shaped (String, Throwable),
 * (Throwable), (String) or no arguments. Each copier runs inside runCatching, so a throwing
 * constructor or initCause yields null.
 */
package unnamed

import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

internal object ThrowableCopier {
    fun getCopier(type: Class<out Throwable>): (Throwable) -> Throwable? = findCopier(type)

    private fun findCopier(type: Class<out Throwable>): ((Throwable) -> Throwable?) {
        val defaultFn: (Throwable) -> Throwable? = { null }
        // A class that adds instance fields beyond Throwable's own is refused, since a constructor
        // call would not carry them; a subclass with one extra field counts throwableDepth + 1 and
        // gets the null copier.
        if (throwableDepth != countFieldsOrDefault(type, 0)) {
            return defaultFn
        }

        // Longest first, so a class offering both () and (String, Throwable) is copied with its
        // message and cause rather than the cause alone.
        val constructors = type.constructors
            .sortedByDescending { it.parameterTypes.size }
        for (c in constructors) {
            val result = constructCopier(c)
            if (result != null) return result
        }

        return defaultFn
    }

    private fun constructCopier(c: Constructor<*>): ((Throwable) -> Throwable?)? {
        return when (c.parameterTypes.size) {
            0 -> fun(e: Throwable): Throwable? {
                return runCatching {
                    val copy = c.newInstance() as Throwable
                    copy.initCause(e)
                    copy
                }.getOrNull()
            }
            1 -> {
                when {
                    c.parameterTypes[0] == Throwable::class.java -> fun(e: Throwable): Throwable? {
                        return runCatching {
                            c.newInstance(e) as? Throwable
                        }.getOrNull()
                    }
                    c.parameterTypes[0] == String::class.java -> fun(e: Throwable): Throwable? {
                        return runCatching {
                            (c.newInstance(e.message) as Throwable)
                                .also { copy -> copy.initCause(e) }
                        }.getOrNull()
                    }
                    else -> null
                }
            }
            2 -> {
                if (c.parameterTypes[0] == String::class.java && c.parameterTypes[1] == Throwable::class.java) {
                    fun(e: Throwable): Throwable? {
                        return runCatching {
                            c.newInstance(e.message, e) as? Throwable
                        }.getOrNull()
                    }
                } else null
            }
            else -> null
        }
    }

    @Suppress("NestedBlockDepth")
    private fun countInstanceFields(kClass: Class<*>, acc: Int): Int {
        var result = acc
        var clazz: Class<*>? = kClass
        while (clazz != null) {
            result += clazz.declaredFields.count { !Modifier.isStatic(it.modifiers) }
            clazz = clazz.superclass
        }
        return result
    }

    /**
     * Set to -1 when reflection fails; no class count can match that, because a count is never
     * negative and a failed one defaults to 0, so every class then gets the null copier.
     */
    private val throwableDepth: Int = countFieldsOrDefault(Throwable::class.java, -1)
    private fun countFieldsOrDefault(kClass: Class<*>, default: Int): Int {
        return runCatching {
            countInstanceFields(kClass, 0)
        }.fold(onSuccess = { it }, onFailure = { default })
    }

    private val converter: ExceptionMapper = kotlin.runCatching {
        if (AndroidBuildProbe.isAndroidBuildAvailable) {
            ThrowableConstructorCache
        } else {
            ReflectiveThrowableCopier
        }
    }.getOrDefault(ThrowableConstructorCache)

    fun <E : Throwable> copyThrowable(e: E): E? {
        return if (e is SelfBoundThrowable) {
            @Suppress("TooGenericExceptionCaught")
            try {
                e.self as? E
            } catch (t: Throwable) {
                null
            }
        } else {
            converter.copierFor(e::class.java).invoke(e) as? E
        }
    }
}
