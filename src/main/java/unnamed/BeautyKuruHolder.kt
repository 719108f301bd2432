/*
 * Holds a NoOpCallbacks instance in a private constructor property and exposes nothing else.
 */
package unnamed

class BeautyKuruHolder(private val beautyKuruInterface: NoOpCallbacks)
