package unnamed

import com.quavetia.stuckyi.data.sticker.Sticker

/**
 * Picks the starting intensities of a sticker: the given values when set, else the default values
 * of the sticker's first and second slider.
 */
class StickerIntensityResolver {

    fun resolve(intensity: Int?, filterIntensity: Int?, sticker: Sticker): Pair<Int?, Int?> =
        (intensity ?: sticker.sliderMeta?.defaultValue) to (filterIntensity ?: sticker.sliderMeta2?.defaultValue)
}
