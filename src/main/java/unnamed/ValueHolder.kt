/*
 * Wraps one FrameSource in a final field exposed directly to Java.
 */
package unnamed

import kotlin.jvm.JvmField

private class ValueHolder(@JvmField val value: FrameSource)
