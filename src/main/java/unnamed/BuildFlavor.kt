/*
 * Exposes build flags as companion properties, each comparing a string literal with one of the
 * fixed private strings below, so every flag is a constant.
 */
package unnamed

class BuildFlavor {
    companion object Checks {
        private val regionChina = "china"
        private val regionGlobal = "global"
        private val toolType = "tool"
        private val appType = "app"
        private val debugType = "debug"
        private val qaType = "qa"
        private val releaseType = "release"
        private val betaType = "beta"

        val isApp: Boolean
            get() = "app" == appType

        /**
         * Neither "debug" nor "qa" equals "release", so this is false; isDev runs the same test
         * and always agrees with it.
         */
        val isRelease: Boolean
            get() = "release" == debugType || "release" == qaType

        val isChina: Boolean
            get() = "china" == regionChina
        val isGlobal: Boolean
            get() = "china" == regionGlobal

        val isBeta: Boolean
            get() = "release" == betaType

        /**
         * Together with isApp and isChina, this is one of only three flags whose literal matches
         * its constant.
         */
        val isReleaseVariant: Boolean
            get() = "release" == releaseType
        @get:JvmName("isToolEnabled")
        val isAppTool: Boolean
            get() = "app" == toolType

        /** Whether this is a development build (debug or qa build type); fixed when built, like the rest. */
        fun isDev(): Boolean = "release" == debugType || "release" == qaType
    }
}
