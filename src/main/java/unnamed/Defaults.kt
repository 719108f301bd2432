package unnamed

abstract class Defaults {
  interface Listener {
  }

  interface Callback {
  }

  companion object {
    /**
     * This is always false.
     */
    val isEnabled: Boolean get() = false

    /**
     * JvmField exposes this as a plain static field to Java callers.
     */
    @JvmField
    val sharedInstance = NoOpAdHandler()
  }
}
