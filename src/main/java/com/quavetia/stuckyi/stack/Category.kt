package com.quavetia.stuckyi.stack

/** The kinds of edit an undo step is opened for (UndoStackController), each with the label it is kept under. */
sealed class Category(val label: EditorLabel) {

    sealed class Sticker(label: EditorLabel) : Category(label) {
        object Open : Sticker(EditorLabel.StickerLabel.StickerButtonLabel)
    }

    sealed class Giphy(label: EditorLabel) : Category(label) {
        object Open : Giphy(EditorLabel.StickerLabel.StickerButtonLabel)
    }
}
