/*
 * Long callback that does nothing; findAnimationItem passes it to downloadExpression.
 */
package unnamed

internal val LongNoOpCallback: (Long) -> Unit = {}
