/*
 * Reads a classpath properties resource once, at construction, into a read-only string map. A
 * missing resource or a failed load is logged and gives an empty map instead.
 */
package unnamed

import android.util.Log
import java.io.InputStream
import java.util.Properties

class PropertyLoader(private val propertyPath: String) {

    val properties: Map<String, String> = loadProperties()

    private fun loadProperties(): Map<String, String> {
        val properties = Properties()
        val classLoader = PropertyLoader::class.java.classLoader!!
        val inputStream: InputStream? = classLoader.getResourceAsStream(propertyPath)

        inputStream?.let {
            try {
                it.use { stream -> properties.load(stream) }
            } catch (e: Exception) {
                Log.e("PROPERTIES", "PropertyUtils exception:", e)
                return emptyMap()
            }
        } ?: run {
            Log.e("PROPERTIES", "property file '$propertyPath' is not found")
            return emptyMap()
        }

        // Each key and value is converted with toString, giving a plain map separate from the
        // Properties object.
        return properties.entries.map { it.key.toString() to it.value.toString() }.toMap()
    }

}
