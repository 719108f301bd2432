package unnamed

import kotlin.jvm.JvmField

/**
 * Symbol whose toString() wraps it in angle brackets.
 */
internal class BracketedSymbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
