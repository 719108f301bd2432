package com.quavetia.stuckyi.common.view

/** Whether a sub menu screen shows the selected media's transform outline on the preview. */
enum class OutlineVisibility {
    VISIBLE,
    INVISIBLE
}
