/*
 * Each call of this lambda builds a new DecoChooserFragment for the sticker category.
 */
package unnamed

val CancelStickerChooserFactory = { DecoChooserFragment.newInstance(EffectCategory.STICKER.value) }
