package unnamed

/**
 * The state an EditorMenuModeButton opens its menu type in: the menu of the type, or its edit
 * mode (as the track motion menu does when a motion is being edited).
 */
enum class EditorMenuMode {
    MENU,
    EDIT
}
