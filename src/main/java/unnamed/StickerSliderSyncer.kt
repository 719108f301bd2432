/*
 * Turns a sticker's up to two slider definitions into slider entries, seeds and reads their values
 * in the two injected value stores, and publishes the outcome as a SliderState. applyStickerValues
 * does all of this in one pass and resets the entries and index first, so each call replaces the
 * previous sticker's setup. The companion helpers decide which slider acts as the strength slider
 * and which as the speed slider. The same rules are used both for seeding defaults and for reading
 * values back.
 */
package unnamed

import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.sticker.Slider
import com.quavetia.stuckyi.data.sticker.SliderType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.fendezo.vitacn.R

class StickerSliderSyncer(
    private val effectValueContainer: EffectPerformanceTracker,
    private val filterValueContainer: FilterStrengthManager
) {
    private val sliderEntries = mutableListOf<SliderEntry>()
    /**
     * A PublishSubject replays nothing, so only subscribers present at the time of onNext receive
     * that state.
     */
    private val stateRelay: Subject<SliderState> = PublishSubject.create()
    /**
     * Index into sliderEntries. Within this class only applyStickerValues writes it, always
     * resetting it to 0.
     */
    private var currentIndex = 0

    fun clearEntries() {
        sliderEntries.clear()
    }

    /**
     * getOrNull returns null when the list is empty, so a sticker without adjustable sliders has
     * no description.
     */
    fun currentSliderDescription(): String? {
        return sliderEntries.getOrNull(currentIndex)?.getDescription()
    }

    fun emitDefaultState() {
        stateRelay.onNext(SliderState(0, false, 0f))
    }

    fun applyStickerValues(
        resultSticker: Sticker,
        fromUser: Boolean,
        speed: Float? = null,
        strength: Float? = null
    ): Pair<Float?, Float?> {
        currentIndex = 0
        sliderEntries.clear()

        // A same-kind pair overrides the FILTER test below, making the first slider the filter
        // entry and the second the speed entry. Example: KIRAKIRA plus BLUR gives filter then
        // speed, and FILTER plus KIRAKIRA gives the same order by type.
        val bothFilter = hasDoubleFilterSliders(resultSticker)
        val bothNonFilter = hasDoubleNonFilterSliders(resultSticker)

        // With two sliders of the same kind, the first one drives the filter value
        val sliderType = resultSticker.sliderMeta?.getSliderType() ?: SliderType.NONE
        // A null sliderMeta maps to NONE, which is not adjustable, so the !! below is reached only
        // when the slider exists.
        if (isAdjustableType(sliderType)) {
            val isFilter = if (bothFilter || bothNonFilter) true else resultSticker.sliderMeta?.getSliderType() == SliderType.FILTER
            sliderEntries.add(SliderEntry(resultSticker.sliderMeta!!, resultSticker.stickerId, isFilter))
        }
        val sliderType2 = resultSticker.sliderMeta2?.getSliderType() ?: SliderType.NONE
        if (isAdjustableType(sliderType2)) {
            val isFilter = if (bothFilter || bothNonFilter) false else resultSticker.sliderMeta2?.getSliderType() == SliderType.FILTER
            sliderEntries.add(SliderEntry(resultSticker.sliderMeta2!!, resultSticker.stickerId, isFilter))
        }

        // Defaults are seeded before the user values below are written. Filter entries also
        // register the sticker under key -1, the same key that putStrength and resolveStrength use
        // later.
        for (entry in sliderEntries) {
            if (entry.isFilterSlider()) {
                entry.getDefaultValue()?.let { filterValueContainer.setState(resultSticker.stickerId, it, true) }
                filterValueContainer.putStickerId(-1, resultSticker.stickerId)
            } else {
                entry.getDefaultValue()?.let { effectValueContainer.setSpeed(resultSticker.stickerId, it, true) }
            }
        }

        val slider2 = getSecondarySlider(resultSticker)
        val slider1 = getPrimarySlider(resultSticker)

        // User values are stored only when fromUser is true, and a strength is dropped when the
        // sticker has no primary slider.
        if (fromUser) {
            speed?.let { effectValueContainer.setCurrentSpeed(resultSticker.stickerId, it) }
            if (strength != null && slider1 != null) filterValueContainer.putStrength(resultSticker.stickerId, strength, -1)
        }

        // Adjustable types read the current speed. A type accepted only by supportsSliderType
        // (MAKEUP under useSenseTime) reads the stored speed instead, and any other type gives
        // null.
        val currentSpeed = slider2?.let {
            when {
                isAdjustableType(it.getSliderType()) -> effectValueContainer.getCurrentSpeed(resultSticker.stickerId)
                supportsSliderType(resultSticker, it.getSliderType()) -> effectValueContainer.getSpeed(resultSticker.stickerId)
                else -> null
            }
        }

        val currentStrength = if (slider1 != null) {
            when {
                isAdjustableType(slider1.getSliderType()) -> filterValueContainer.resolveStrength(resultSticker.stickerId, -1)
                supportsSliderType(resultSticker, slider1.getSliderType()) -> filterValueContainer.getStrength(resultSticker.stickerId)
                else -> null
            }
        } else {
            // With no primary slider, the strength falls back to the sticker's own filterValue,
            // which may itself be null.
            resultSticker.filterValue?.getEnableFloatValue()
        }

        val tooltip = if (!fromUser) currentSliderDescription() else null

        // Because currentIndex was just reset, this is the first entry and firstSliderOn is true.
        // The shown value is currentStrength for a filter entry and currentSpeed otherwise, or 0
        // when that value is null or there are no entries.
        val selectedEntry = sliderEntries.getOrNull(currentIndex)
        stateRelay.onNext(
            SliderState(
                sliderCount = sliderEntries.size,
                firstSliderOn = currentIndex == 0,
                strength = (if (selectedEntry?.isFilterSlider() == true) currentStrength else currentSpeed) ?: 0f,
                tooltipText = tooltip,
            )
        )

        // Speed comes first and strength second, and either may be null.
        return Pair(currentSpeed, currentStrength)
    }

    data class SliderState(
        val sliderCount: Int,
        val firstSliderOn: Boolean,
        val strength: Float,
        val tooltipText: String? = null
    )

    companion object SliderHelper {
        /**
         * Under useSenseTime, MAKEUP is accepted in place of KIRAKIRA, while FILTER and BLUR are
         * accepted either way.
         */
        fun supportsSliderType(resultSticker: Sticker, type: SliderType): Boolean {
            return if (resultSticker.detectionType?.useSenseTime == true) {
                type == SliderType.MAKEUP || type == SliderType.FILTER || type == SliderType.BLUR
            } else {
                type == SliderType.KIRAKIRA || type == SliderType.FILTER || type == SliderType.BLUR
            }
        }

        fun isAdjustableType(type: SliderType): Boolean {
            return type == SliderType.KIRAKIRA || type == SliderType.FILTER || type == SliderType.BLUR
        }

        fun getPrimarySlider(resultSticker: Sticker): Slider? {
            val bothFilter = hasDoubleFilterSliders(resultSticker)
            val bothNonFilter = hasDoubleNonFilterSliders(resultSticker)
            return when {
                bothFilter || bothNonFilter -> resultSticker.sliderMeta
                resultSticker.sliderMeta?.getSliderType() == SliderType.FILTER -> resultSticker.sliderMeta
                resultSticker.sliderMeta2?.getSliderType() == SliderType.FILTER -> resultSticker.sliderMeta2
                else -> null
            }
        }

        /**
         * Example: FILTER then KIRAKIRA returns sliderMeta2. FILTER then null reaches the last
         * check and returns the null sliderMeta2.
         */
        fun getSecondarySlider(resultSticker: Sticker): Slider? {
            val bothFilter = hasDoubleFilterSliders(resultSticker)
            val bothNonFilter = hasDoubleNonFilterSliders(resultSticker)
            return when {
                bothFilter || bothNonFilter -> resultSticker.sliderMeta2
                // A null sliderMeta falls through to sliderMeta2.
                resultSticker.sliderMeta != null && resultSticker.sliderMeta?.getSliderType() != SliderType.FILTER -> resultSticker.sliderMeta
                resultSticker.sliderMeta2?.getSliderType() != SliderType.FILTER -> resultSticker.sliderMeta2
                else -> null
            }
        }

        fun hasDoubleFilterSliders(resultSticker: Sticker): Boolean {
            return resultSticker.sliderMeta != null &&
                    resultSticker.sliderMeta?.getSliderType() == SliderType.FILTER &&
                    resultSticker.sliderMeta2?.getSliderType() == SliderType.FILTER
        }

        /**
         * Both sliders must exist here, whereas in hasDoubleFilterSliders the FILTER comparisons
         * already fail on null.
         */
        fun hasDoubleNonFilterSliders(resultSticker: Sticker): Boolean {
            return resultSticker.sliderMeta != null &&
                    resultSticker.sliderMeta?.getSliderType() != SliderType.FILTER &&
                    resultSticker.sliderMeta2 != null &&
                    resultSticker.sliderMeta2?.getSliderType() != SliderType.FILTER
        }
    }

    class SliderEntry(
        private val slider: Slider,
        stickerId: Long,
        private val filterSlider: Boolean
    ) {
        fun getDefaultValue(): Int? = slider.defaultValue

        /**
         * Types other than FILTER, KIRAKIRA and BLUR get the generic effect description, read from
         * the application instance's string resources.
         */
        fun getDescription(): String = when (slider.getSliderType()) {
            SliderType.FILTER -> StuckyiApplication.instance().getString(R.string.effect_option_filter_desc)
            SliderType.KIRAKIRA -> StuckyiApplication.instance().getString(R.string.effect_option_bling_desc)
            SliderType.BLUR -> StuckyiApplication.instance().getString(R.string.effect_option_blur_desc)
            else -> StuckyiApplication.instance().getString(R.string.effect_option_effect_desc)
        }

        fun isFilterSlider(): Boolean = filterSlider
    }
}
