package unnamed

import kotlin.jvm.JvmField

private class EmptyState(@JvmField val locked: Any?) {
  /**
   * Shows the locked value, for example "Empty[null]".
   */
  override fun toString(): String = "Empty[$locked]"
}
