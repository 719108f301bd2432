package unnamed

import com.quavetia.plugin.media.config.PluginConfig

/** Reads a text file of the app's assets (UTF-8) by its path there. */
object TextResourceLoader {
    fun getTextResource(assetPath: String): String =
        PluginConfig.appContext.assets.open(assetPath).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
