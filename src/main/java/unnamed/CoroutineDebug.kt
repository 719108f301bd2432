/*
 * Reads the coroutine debug system property once, when the file loads, to set the debug and
 * stack-trace-recovery flags, and exposes a shared sequence counter.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

public val ASSERTIONS_ENABLED = false

public val DEBUG_ENABLED =
    when (val value = systemProp("kotlinx.coroutines.debug")) {
        // Any value other than null, empty, on, off or auto throws during initialization.
        null -> ASSERTIONS_ENABLED // 'null' -- auto-detect
        "", "on" -> true
        "off" -> false
        "auto" -> ASSERTIONS_ENABLED
        else ->
            error("System property 'kotlinx.coroutines.debug' has unrecognized value '$value'")
    }

/**
 * Recovery needs both debug mode and its own property, which defaults to true.
 */
internal val STACK_TRACE_RECOVERY =
    DEBUG_ENABLED && systemProp("kotlinx.coroutines.stacktrace.recovery", true)

private val sequenceCounter = AtomicLong(0)

public val getSequenceCounter: AtomicLong get() = sequenceCounter
