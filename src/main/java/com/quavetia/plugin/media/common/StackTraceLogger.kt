/*
 * Formats the first `deep` frames of the current thread's stack as one string: the prefix, then ",
 * class, method, line" for each frame. One shared builder is reused, which is why the method is
 * synchronized.
 */
package com.quavetia.plugin.media.common

/**
 * StackTrace
 */
object StackTraceLogger {

    private val threadStackSb = StringBuilder()


    @JvmStatic
    @Synchronized
    fun buildStackTrace(prefix: String = "================log stack================", deep: Int = 10): String {
        threadStackSb.clear()
        threadStackSb.append(prefix)
        var index = 0
        for (element in Thread.currentThread().stackTrace) {
            if (index++ >= deep) break
            threadStackSb.append(", ").append(element.className).append(", ")
                    .append(element.methodName).append(", ").append(element.lineNumber).append("\n")
        }
        return threadStackSb.toString()
    }

}
