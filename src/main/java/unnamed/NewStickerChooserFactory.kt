/*
 * Holds a lambda that builds a new sticker-category DecoChooserFragment on each call.
 */
package unnamed

val NewStickerChooserFactory = { DecoChooserFragment.newInstance(EffectCategory.STICKER.value) }
