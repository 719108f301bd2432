/*
 * Declares one shared top-level value, which Java sees as a static field.
 */
package unnamed

@JvmField
val resumeToken = BracketedSymbol("RESUME_TOKEN")
