/*
 * Reads and updates text-to-speech usage counters, the character limit, a shown-tag list and a
 * used flag kept in injected TooltipPreferences. Each getter reads the stored value on every call,
 * and each counter update does a get then a set, so nothing is cached here. ttsPrefs is
 * field-injected and must be set before any method runs.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.data.local.TooltipPreferences
import javax.inject.Inject

class TtsUsageStore @Inject constructor() {

    @Inject
    lateinit var ttsPrefs: TooltipPreferences

    fun getNumOfCharUsedPerMonth(): Int {
        return ttsPrefs.observeNumOfCharUsedPerMonth().get()
    }

    fun getRemainingCharCount(): Int {
        // Derived on each call, e.g. a limit of 15000 with 3200 used gives 11800; usage above the
        // limit gives a negative count.
        return getTtsUsedLimit() - getNumOfCharUsedPerMonth()
    }

    fun getEditTextToastShownCount(): Int {
        return ttsPrefs.observeTtsEditTextToastShownCount().get()
    }

    fun getToastShownCount(): Int {
        return ttsPrefs.observeTtsToastShownCount().get()
    }

    fun getTooltipOn2DepthShownCount(): Int {
        return ttsPrefs.observeTtsTooltipOn2DepthShownCount().get()
    }

    fun getTtsUsedLimit(): Int {
        return ttsPrefs.observeTtsUsedLimit().get()
    }

    fun containsTag(tag: String): Boolean {
        return ttsPrefs.getDecoTagsShownList().contains(tag)
    }

    fun hasTtsUsed(): Boolean {
        return ttsPrefs.observeHasTtsUsed().get()
    }

    fun addCharUsed(charUsed: Int) {
        // Adds to the stored total, e.g. 100 stored plus 25 gives 125; a negative charUsed lowers
        // it.
        val current = ttsPrefs.observeNumOfCharUsedPerMonth().get()
        ttsPrefs.observeNumOfCharUsedPerMonth().set(current + charUsed)
    }

    fun incrementEditTextToastCount() {
        // Each increment raises its counter by exactly one, and the other increment methods follow
        // the same pattern.
        val current = ttsPrefs.observeTtsEditTextToastShownCount().get()
        ttsPrefs.observeTtsEditTextToastShownCount().set(current + 1)
    }

    fun incrementSoundLayerEditTooltipCount() {
        val current = ttsPrefs.observeTtsSoundLayerEditTooltipCount().get()
        ttsPrefs.observeTtsSoundLayerEditTooltipCount().set(current + 1)
    }

    fun incrementToastShownCount() {
        val current = ttsPrefs.observeTtsToastShownCount().get()
        ttsPrefs.observeTtsToastShownCount().set(current + 1)
    }

    fun incrementTooltipOn2DepthShownCount() {
        val current = ttsPrefs.observeTtsTooltipOn2DepthShownCount().get()
        ttsPrefs.observeTtsTooltipOn2DepthShownCount().set(current + 1)
    }

    fun addTag(tag: String) {
        ttsPrefs.addDecoTagShown(tag)
    }

    fun setHasTtsUsed(used: Boolean) {
        ttsPrefs.observeHasTtsUsed().set(used)
    }

    fun getSoundLayerEditTooltipCount(): Int {
        return ttsPrefs.observeTtsSoundLayerEditTooltipCount().get()
    }
}
