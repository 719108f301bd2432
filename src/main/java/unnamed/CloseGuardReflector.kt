package unnamed

import java.lang.reflect.Method

/**
 * Reflective access to `dalvik.system.CloseGuard`.
 */
class CloseGuardReflector(
    private val getMethod: Method?,
    private val openMethod: Method?,
    private val warnIfOpenMethod: Method?
) {

    /** Opens a CloseGuard for `closeMethodName`. Returns null if CloseGuard is not available.  */
    fun open(closeMethodName: String): Any? {
        // create() sets getMethod only when all lookups succeeded; any exception, including a
        // failed checkNotNull, yields null.
        if (getMethod != null) {
            try {
                val closeGuard = getMethod.invoke(null)
                checkNotNull(openMethod)
                openMethod.invoke(closeGuard, closeMethodName)
                return closeGuard
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /** Reports a leak for `closeGuard`; returns whether the report was made.  */
    fun warnIfOpen(closeGuard: Any?): Boolean {
        var reported = false
        // A null guard, as returned when open() failed, reports false without invoking anything.
        if (closeGuard != null) {
            try {
                checkNotNull(warnIfOpenMethod)
                warnIfOpenMethod.invoke(closeGuard)
                reported = true
            } catch (ignored: Exception) {
            }
        }
        return reported
    }

    companion object {
        /**
         * Looks up the CloseGuard methods; all of them are null if any lookup fails.
         */
        fun create(): CloseGuardReflector {
            var getMethod: Method? = null
            var openMethod: Method?
            var warnIfOpenMethod: Method?
            try {
                val closeGuardClass = Class.forName("dalvik.system.CloseGuard")
                val foundGetMethod = closeGuardClass.getMethod("get")
                openMethod = closeGuardClass.getMethod("open", String::class.java)
                warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
                // Assigned only after all three lookups succeed, so a partial failure leaves
                // getMethod null and open() returns null.
                getMethod = foundGetMethod
            } catch (ignored: Exception) { // CloseGuard not available.
                // Cleared because either may already be set when a later lookup throws.
                openMethod = null
                warnIfOpenMethod = null
            }
            return CloseGuardReflector(
                /* getMethod= */ getMethod,
                /* openMethod= */ openMethod,
                /* warnIfOpenMethod= */ warnIfOpenMethod
            )
        }
    }
}
