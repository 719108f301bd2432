/*
 * Builds a DecoChooserFragment for the sticker category when a new chooser is needed.
 */
package unnamed

val StickerChooserFactory = { DecoChooserFragment.newInstance(EffectCategory.STICKER.value) }
