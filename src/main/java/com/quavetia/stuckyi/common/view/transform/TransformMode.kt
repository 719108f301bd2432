/*
 * Lists the modes a transform can be in, from editing and focus states to crop only.
 */
package com.quavetia.stuckyi.common.view.transform

enum class TransformMode {
    EDIT,
    FOCUS,
    FOCUS_EDITABLE,
    NOT_FOCUS_CLICKABLE,
    ONLY_CROP
}
