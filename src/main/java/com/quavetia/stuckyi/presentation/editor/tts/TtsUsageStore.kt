package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.data.local.TooltipPreferences
import javax.inject.Inject

/**
 * ttsPrefs is field-injected, and any call before injection throws.
 */
class TtsUsageStore {

    @Inject
    lateinit var ttsPrefs: TooltipPreferences

    fun getNumOfCharUsedPerMonth(): Int {
        return ttsPrefs.numOfCharUsedPerMonth().get()
    }

    fun getRemainingCharCount(): Int {
        // Can go negative when usage passes the limit: limit 15000 and 15200 used gives -200.
        return getTtsUsedLimit() - getNumOfCharUsedPerMonth()
    }

    fun getEditTextToastShownCount(): Int {
        return ttsPrefs.ttsEditTextToastShownCount().get()
    }

    fun getToastShownCount(): Int {
        return ttsPrefs.ttsToastShownCount().get()
    }

    fun getTooltipOn2DepthShownCount(): Int {
        return ttsPrefs.ttsTooltipOn2DepthShownCount().get()
    }

    fun getTtsUsedLimit(): Int {
        return ttsPrefs.ttsUsedLimit().get()
    }

    fun containsTag(tag: String): Boolean {
        return ttsPrefs.getDecoTagsShownList().contains(tag)
    }

    fun hasTtsUsed(): Boolean {
        return ttsPrefs.hasTtsUsed().get()
    }

    fun addCharUsed(charUsed: Int) {
        // No cap against the limit, and a negative charUsed lowers the stored total.
        val current = ttsPrefs.numOfCharUsedPerMonth().get()
        ttsPrefs.numOfCharUsedPerMonth().set(current + charUsed)
    }

    fun incrementEditTextToastCount() {
        val current = ttsPrefs.ttsEditTextToastShownCount().get()
        ttsPrefs.ttsEditTextToastShownCount().set(current + 1)
    }

    fun incrementSoundLayerEditTooltipCount() {
        val current = ttsPrefs.ttsSoundLayerEditTooltipCount().get()
        ttsPrefs.ttsSoundLayerEditTooltipCount().set(current + 1)
    }

    fun incrementToastShownCount() {
        val current = ttsPrefs.ttsToastShownCount().get()
        ttsPrefs.ttsToastShownCount().set(current + 1)
    }

    fun incrementTooltipOn2DepthShownCount() {
        val current = ttsPrefs.ttsTooltipOn2DepthShownCount().get()
        ttsPrefs.ttsTooltipOn2DepthShownCount().set(current + 1)
    }

    fun addTag(tag: String) {
        ttsPrefs.addDecoTagShown(tag)
    }

    fun setHasTtsUsed(used: Boolean) {
        ttsPrefs.hasTtsUsed().set(used)
    }

    fun getSoundLayerEditTooltipCount(): Int {
        return ttsPrefs.ttsSoundLayerEditTooltipCount().get()
    }
}
