package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.ui.decoration.data.DecorationItem

/**
 * addDecorationView in the form the mosaic and decoration sub menus call it.
 *
 * With [beginTrimming] the view of [item] is captured for trimming as it is added (unless
 * [capture] is false); without it the captured view stays as it is and [postCreate] selects what
 * it needs. [postCreate] runs once the view is laid out, so that findViewByTag finds it; with
 * [immediate] it runs as soon as the view is added. The view takes the editing mode the layout
 * stands in ([isEditing] tells that the caller has set one by applyState); the layout has no add
 * animation, so [withAnimation] asks for none.
 */
@Suppress("UNUSED_PARAMETER")
fun DecorationLayout.addDecorationView(
    item: DecorationItem,
    beginTrimming: Boolean,
    immediate: Boolean,
    postCreate: Runnable?,
    capture: Boolean = true,
    withAnimation: Boolean = false,
    isEditing: Boolean = false
) {
    addDecorationView(
        item = item,
        capture = capture && beginTrimming,
        onAdded = if (immediate) null else postCreate
    )
    if (immediate) postCreate?.run()
}
