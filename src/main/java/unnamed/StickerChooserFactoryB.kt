package unnamed

/**
 * Builds the sticker chooser opened by the new-sticker button.
 */
val StickerChooserFactoryB = { DecoChooserFragment.newInstance(EffectCategory.STICKER.value) }
