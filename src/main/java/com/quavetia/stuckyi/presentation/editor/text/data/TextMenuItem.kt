/*
 * Models the text editor menu entries as a closed set of subclasses that share selection and new
 * flags, a label, a TextMenuType and a menu id defaulting to 0. Most labels are read from string
 * resources through the application context at construction, so that context must exist when an
 * item is built; StoreMenuItem uses an empty label. Each subclass supplies id, a fixed constant in
 * all but TemplateMenuItem.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

sealed class TextMenuItem private constructor(
    var isSelected: Boolean,
    var isNew: Boolean,
    var label: String,
    val type: TextMenuType,
    val menuId: Int = 0
) {
    abstract val id: Long

    class KeyboardMenuItem(
        isSelected: Boolean,
        isNew: Boolean
    ) : TextMenuItem(
        isSelected,
        isNew,
        StuckyiApplication.getContext().getString(R.string.keyboard_btn),
        TextMenuType.KEYBOARD
    ) {
        override val id: Long = 503739367L
    }

    class FontMenuItem(
        isSelected: Boolean,
        isNew: Boolean
    ) : TextMenuItem(
        isSelected,
        isNew,
        StuckyiApplication.getContext().getString(R.string.font_btn),
        TextMenuType.FONT
    ) {
        override val id: Long = 3148879L
    }

    class StoreMenuItem : TextMenuItem(
        isSelected = false,
        isNew = false,
        label = "",
        type = TextMenuType.STORE
    ) {
        override val id: Long = 109770977L
    }

    class TemplateMenuItem(
        isSelected: Boolean,
        isNew: Boolean,
        menuId: Int,
        val categoryId: Long
    ) : TextMenuItem(
        isSelected,
        isNew,
        StuckyiApplication.getContext().getString(R.string.style_btn),
        TextMenuType.TEMPLATE,
        menuId
    ) {
        /**
         * Computed from the current label on every read, so changing label changes the id, and
         * template items with equal labels share an id.
         */
        override val id: Long
            get() = label.hashCode().toLong()
    }

    class StyleMenuItem(
        isSelected: Boolean,
        isNew: Boolean
    ) : TextMenuItem(
        isSelected,
        isNew,
        StuckyiApplication.getContext().getString(R.string.style_btn),
        TextMenuType.STYLE
    ) {
        override val id: Long = 109780401L
    }
}
