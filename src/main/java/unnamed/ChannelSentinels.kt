/*
 * Declares six distinct BracketedSymbol marker values, each labelled with its own name and exposed
 * as a plain JVM static field rather than through a getter.
 */
package unnamed

import kotlin.jvm.JvmField

@JvmField internal val EMPTY = BracketedSymbol("EMPTY")
@JvmField internal val OFFER_SUCCESS = BracketedSymbol("OFFER_SUCCESS")
@JvmField internal val OFFER_FAILED = BracketedSymbol("OFFER_FAILED")
@JvmField internal val POLL_FAILED = BracketedSymbol("POLL_FAILED")
@JvmField internal val ENQUEUE_FAILED = BracketedSymbol("ENQUEUE_FAILED")
@JvmField internal val ON_CLOSE_HANDLER_INVOKED = BracketedSymbol("ON_CLOSE_HANDLER_INVOKED")
