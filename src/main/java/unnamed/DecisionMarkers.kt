/*
 * Declares two marker objects, exposed to Java as static fields.
 */
package unnamed

import kotlin.jvm.JvmField

@JvmField
val noDecisionMarker: Any = BracketedSymbol("NO_DECISION")

@JvmField
val retryAtomicMarker: Any = BracketedSymbol("RETRY_ATOMIC")
