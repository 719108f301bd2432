/*
 * Each call of this lambda makes a new DecoChooserFragment opened on the sticker category.
 */
package unnamed

val ConfirmStickerChooserFactory = { DecoChooserFragment.newInstance(EffectCategory.STICKER.value) }
