package com.quavetia.stuckyi.ui.decoration.data

/**
 * Kind of a text layer: a free title, or a subtitle made from captions. Stored by name in parcels.
 */
enum class TextType {
    TITLE, SUBTITLE
}
