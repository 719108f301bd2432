/*
 * Unit callback that does nothing; findAnimationItem passes it to downloadExpression.
 */
package unnamed

internal val UnitNoOpCallback: (Unit) -> Unit = {}
