/*
 * Names two click variants as plain enum constants with no behavior of their own.
 */
package unnamed

enum class ClickAction {
    CLICK, ADD_CLICK
}
