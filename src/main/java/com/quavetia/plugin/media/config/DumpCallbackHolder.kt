/*
 * Process-wide holder of a three-argument callback and enabled flag, both writable only here.
 */
package com.quavetia.plugin.media.config

object DumpCallbackHolder {

    var callback: ((Int, Int, Long) -> Unit)? = null
        private set

    var enabled: Boolean = false
        private set
}
