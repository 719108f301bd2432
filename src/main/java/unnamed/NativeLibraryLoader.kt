package unnamed

import android.content.Context

/**
 * Loads a native library by its short name ("kuru" for libkuru.so). Throws UnsatisfiedLinkError
 * when the library is not there; callers catch it and run without it.
 */
object NativeLibraryLoader {
    fun load(context: Context, name: String) {
        System.loadLibrary(name)
    }
}
