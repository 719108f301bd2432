/*
 * Keeps per-sticker adjustment settings: it builds EffectAdjustItem lists from sticker slider
 * configs, restores their values from two preference stores and from saved EffectAdjustInfo
 * records, and saves edits back through the repository. Slider values are fractions while editing
 * and percentages when saved, so copyWithScaledValues multiplies by 100 and restoreItemValues
 * divides by 100. observeAdjustInfos, run by Dagger after field injection, fills the adjustInfos
 * cache and both strength maps. UI events pass through publish subjects exposed by getters.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.FilterPowerPrefs
import com.quavetia.stuckyi.data.sticker.EffectAdjustType
import com.quavetia.stuckyi.data.sticker.Slider
import com.quavetia.stuckyi.data.sticker.SliderType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.fendezo.vitacn.R

import javax.inject.Inject

import unnamed.DisposableUtils
import unnamed.EffectAdjustRepository
import unnamed.EffectStrengthStore

/**
 * Dagger creates this through the constructor and then sets the lateinit stores, so none of them
 * may be read from the constructor.
 */
class EffectAdjustViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * The working items being edited. setAdjustItems fills it with a new list of item.copy()
     * results.
     */
    private var adjustItems: MutableList<EffectAdjustItem>? = null
    /**
     * The baseline items set through setDefaultAdjustItems. saveStickerAdjust passes them along
     * when it saves a sticker.
     */
    private var defaultAdjustItems: MutableList<EffectAdjustItem>? = null

    @Inject lateinit var effectAdjustRepository: EffectAdjustRepository

    @Inject lateinit var effectPerfs: EffectStrengthStore

    @Inject lateinit var filterPerfs: FilterPowerPrefs

    /**
     * Publish subjects deliver an event only to observers subscribed when it is sent. Nothing is
     * replayed, and this holds for every subject below.
     */
    private val sliderValueSubject: Subject<Triple<String, Float, Boolean>> = PublishSubject.create()
    fun getSliderValueSubject(): Subject<Triple<String, Float, Boolean>> {
        return sliderValueSubject
    }

    private val resetSubject: Subject<Unit> = PublishSubject.create()
    fun getResetSubject(): Subject<Unit> {
        return resetSubject
    }

    private val visibilitySubject: Subject<Boolean> = PublishSubject.create()
    fun getVisibilitySubject(): Subject<Boolean> {
        return visibilitySubject
    }

    private val applySubject: Subject<Unit> = PublishSubject.create()
    fun getApplySubject(): Subject<Unit> {
        return applySubject
    }

    private val confirmSubject: Subject<Unit> = PublishSubject.create()
    fun getConfirmSubject(): Subject<Unit> {
        return confirmSubject
    }

    private val cancelSubject: Subject<Unit> = PublishSubject.create()
    fun getCancelSubject(): Subject<Unit> {
        return cancelSubject
    }

    /**
     * Per-sticker strengths keyed by sticker id, loaded in observeAdjustInfos.
     * applySavedSliderValues multiplies them by 100, so 0.6 becomes 60. This map serves
     * stickerSliderValue keys and the next serves specialFilterIntensity keys.
     */
    private var stickerSliderValues: HashMap<Long, Float> = hashMapOf()
    private var specialFilterIntensities: HashMap<Long, Float> = hashMapOf()

    private val disposables = CompositeDisposable()
    /**
     * The cache of saved infos. Each repository emission replaces it as a whole, and
     * saveAdjustInfo swaps single entries. Lookups take the first entry with a matching stickerId.
     */
    private var adjustInfos = mutableListOf<EffectAdjustInfo>()

    fun getAdjustItems(): List<EffectAdjustItem>? {
        return adjustItems
    }

    fun setAdjustItems(items: List<EffectAdjustItem>?) {
        if (items == null) {
            adjustItems = null
        } else {
            adjustItems = mutableListOf()
            items.forEach {
                adjustItems!!.add(it.copy())
            }
        }
    }

    fun getDefaultAdjustItems(): List<EffectAdjustItem>? {
        return defaultAdjustItems
    }

    fun setDefaultAdjustItems(items: List<EffectAdjustItem>?) {
        if (items == null) {
            defaultAdjustItems = null
        } else {
            defaultAdjustItems = mutableListOf()
            items.forEach { defaultAdjustItems!!.add(it.copy()) }
        }
    }

    /**
     * Returns items in the editing scale. Preference strengths are written as percentages, saved
     * info values override them by key, and then every SLIDER value is divided by 100. For
     * example, a saved value of 45 ends as 0.45, while button items keep their stored value.
     */
    fun restoreItemValues(stickerId: Long, items: List<EffectAdjustItem>?): List<EffectAdjustItem>? {
        if (items == null) return null
        val items2 = mutableListOf<EffectAdjustItem>()
        items2.addAll(items)
        applySavedSliderValues(stickerId, items2)

        val adjustInfo = adjustInfos.find { it.stickerId == stickerId }
        adjustInfo?.effectAdjustList?.forEach { item ->
            items2.find { it.key == item.key }?.value = item.value
        }

        // Stored slider values are percentages; convert back to the 0..1 range
        items2.forEach { item ->
            if (item.type == EffectAdjustItem.ItemType.SLIDER) {
                item.value = item.value / 100
            }
        }

        return items2
    }

    /**
     * Does the same merge as restoreItemValues, but on copies and without the division. Slider
     * values therefore come back as percentages, 45 rather than 0.45.
     */
    fun buildStickerAdjustItems(stickerId: Long, items: List<EffectAdjustItem>?): List<EffectAdjustItem>? {
        items?.let {
            val items2 = mutableListOf<EffectAdjustItem>()
            items.forEach {
                items2.add(it.copy())
            }

            applySavedSliderValues(stickerId, items2)

            val adjustInfo = adjustInfos.find { it.stickerId == stickerId }
            adjustInfo?.effectAdjustList?.forEach { item ->
                items2.find { it.key == item.key }?.value = item.value
            }

            return items2
        }
        return null
    }

    fun removeStickerAdjust(stickerId: Long) {
        effectAdjustRepository.deleteAdjust(stickerId)
    }

    /**
     * Stores the items as percentages in a new EffectAdjustInfo for the sticker. A null list saves
     * nothing.
     */
    fun saveStickerAdjust(stickerId: Long, items: List<EffectAdjustItem>?) {
        items?.let {
            val info = EffectAdjustInfo()
            info.stickerId = stickerId
            info.effectAdjustList = (copyWithScaledValues(items, defaultAdjustItems))
            saveAdjustInfo(info)
        }
    }

    // Copies the items and stores slider values as percentages
    fun copyWithScaledValues(items: List<EffectAdjustItem>?, previousItems: List<EffectAdjustItem>?): List<EffectAdjustItem>? {
        // A null list gives null. Only SLIDER items are scaled, so 0.45 becomes 45, and button
        // items keep their value.
        return items?.let {
            val items2 = mutableListOf<EffectAdjustItem>()
            items.forEach {
                items2.add(it.copy())
            }
            items2.iterator().forEach { item ->
                if (item.type == EffectAdjustItem.ItemType.SLIDER) {
                    item.value = item.value * 100
                }
            }
            items2
        }
    }

    /**
     * Mutates and returns the same list. The first SliderMeta item and the first SliderMeta2 item
     * each take the stored strength matching their key, times 100. Lists without any metaType, and
     * stickers with no stored strength, stay unchanged.
     */
    fun applySavedSliderValues(stickerId: Long, items: List<EffectAdjustItem>): List<EffectAdjustItem> {
        if (items.none { it.metaType != null }) return items

        val firstSlider = items.find { it.metaType == EffectAdjustItem.MetaType.SliderMeta }
        val secondSlider = items.find { it.metaType == EffectAdjustItem.MetaType.SliderMeta2 }
        firstSlider?.let { item ->
            if (item.key == "specialFilterIntensity") {
                val value = specialFilterIntensities[stickerId]
                value?.let { item.value = it * 100 }
            } else if (item.key == "stickerSliderValue") {
                val value = stickerSliderValues[stickerId]
                value?.let { item.value = it * 100 }
            }
        }
        secondSlider?.let { item ->
            if (item.key == "specialFilterIntensity") {
                val value = specialFilterIntensities[stickerId]
                value?.let { item.value = it * 100 }
            } else if (item.key == "stickerSliderValue") {
                val value = stickerSliderValues[stickerId]
                value?.let { item.value = it * 100 }
            }
        }

        return items
    }

    fun saveAdjustInfo(info: EffectAdjustInfo) {
        // Only the first entry with this stickerId is removed before the new one is added, so the
        // cache keeps the latest info for the sticker.
        val orgInfo = adjustInfos.find { it.stickerId == info.stickerId }
        orgInfo?.let {
            adjustInfos.remove(it)
        }

        // After this, applySavedSliderValues no longer finds preference strengths for this
        // sticker.
        clearSavedValues(info.stickerId)
        adjustInfos.add(info)

        effectAdjustRepository.saveAdjust(info)
    }

    /**
     * Puts every BUTTON slider before the others and keeps config order within each group. value
     * and defaultValue both start at the config value. Null configs give null, and null sliders
     * give an empty list.
     */
    fun createAdjustItems(configs: Sticker.SliderConfigs?): List<EffectAdjustItem>? {
        if (configs == null) return null
        val items = mutableListOf<EffectAdjustItem>()
        configs.sliders?.filter { it.getType_2() == EffectAdjustType.BUTTON }?.forEach { slider ->
            val numberOfButtons = slider.extra?.buttons?.size ?: 0
            items.add(
                EffectAdjustItem(
                    key = slider.key,
                    type = EffectAdjustItem.toItemType(slider.getType_2(), numberOfButtons),
                    title = slider.getDisplayName() ?: StuckyiApplication.getContext().getString(R.string.adjust_main_btn),
                    value = slider.value,
                    defaultValue = slider.value,
                    buttons = slider.extra?.buttons
                )
            )
        }
        configs.sliders?.filter { it.getType_2() != EffectAdjustType.BUTTON }?.forEach { slider ->
            val numberOfButtons = slider.extra?.buttons?.size ?: 0
            items.add(
                EffectAdjustItem(
                    key = slider.key,
                    type = EffectAdjustItem.toItemType(slider.getType_2(), numberOfButtons),
                    title = slider.getDisplayName() ?: StuckyiApplication.getContext().getString(R.string.adjust_main_btn),
                    value = slider.value,
                    defaultValue = slider.value,
                    buttons = slider.extra?.buttons
                )
            )
        }

        return items
    }

    /**
     * Builds up to two SLIDER items, tagged SliderMeta and SliderMeta2, and reads a missing
     * default as 0. The key decides which preference map applySavedSliderValues reads later.
     */
    fun createSliderItems(first: Slider?, second: Slider?): List<EffectAdjustItem>? {
        if (first == null && second == null) return null
        val items = mutableListOf<EffectAdjustItem>()
        first?.let { slider ->
            var key = "stickerSliderValue"
            // When both sliders exist, the two keys always differ. A non-filter first slider with
            // a filter second gives stickerSliderValue here, while two non-filter sliders give
            // specialFilterIntensity here.
            if (slider.getSliderType() == SliderType.FILTER || second != null && second.getSliderType() != SliderType.FILTER) {
                key = "specialFilterIntensity"
            }
            items.add(
                EffectAdjustItem(
                    key = key,
                    type = EffectAdjustItem.ItemType.SLIDER,
                    title = EffectAdjustItem.getButtonTitle(slider.getSliderType()),
                    value = slider.defaultValue?.toFloat() ?: 0f,
                    defaultValue = slider.defaultValue?.toFloat() ?: 0f,
                    metaType = EffectAdjustItem.MetaType.SliderMeta,
                    sliderType = slider.getSliderType()
                )
            )
        }
        second?.let { slider ->
            var key = "stickerSliderValue"
            if (slider.getSliderType() == SliderType.FILTER && first?.getSliderType() != SliderType.FILTER) {
                key = "specialFilterIntensity"
            }
            items.add(
                EffectAdjustItem(
                    key = key,
                    type = EffectAdjustItem.ItemType.SLIDER,
                    title = EffectAdjustItem.getButtonTitle(slider.getSliderType()),
                    value = slider.defaultValue?.toFloat() ?: 0f,
                    defaultValue = slider.defaultValue?.toFloat() ?: 0f,
                    metaType = EffectAdjustItem.MetaType.SliderMeta2,
                    sliderType = slider.getSliderType()
                )
            )
        }

        return items
    }

    override fun onCleared() {
        // Disposing the subscription stops repository emissions from reaching this view model once
        // it is cleared.
        disposables.clear()
        super.onCleared()
    }

    private fun applyAdjustInfos(infos: List<EffectAdjustInfo>) {
        adjustInfos.clear()
        adjustInfos.addAll(infos)
    }

    /**
     * Dagger calls this after field injection, so the lateinit stores are ready here. It replaces
     * both strength maps and then subscribes for saved infos.
     */
    @Inject
    fun observeAdjustInfos() {
        stickerSliderValues = effectPerfs.loadStrengths()
        specialFilterIntensities = filterPerfs.getFilterPowers()

        var disposable = effectAdjustRepository.getAdjustInfos().subscribe({
            applyAdjustInfos(it)
        }, {
            // The error is only printed. Under RxJava rules the stream ends after an error, so the
            // cache stops updating.
            it.printStackTrace()
        })
        DisposableUtils.addDisposable(disposable, disposables)
    }

    /**
     * Returns null unless the first trim is a KuruSceneTrim with a strength list. Each item
     * becomes name(value), and the items are joined by commas inside value(...). For example, a
     * slider at 0.456 and a two-button item at 1 give value(A(45),B(1)), because toInt truncates.
     */
    fun buildValueString(trim: GroupTrim): String? {
        val kuruSceneTrim = trim.source.trimList.firstOrNull() as? KuruSceneTrim ?: return null
        val items = kuruSceneTrim.source.stickerSliderStrengthList ?: return null

        val sb = StringBuilder()
        items.forEach { item ->
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            val value: Number = when (item.type) {
                EffectAdjustItem.ItemType.SLIDER -> (item.value * 100).toInt()
                EffectAdjustItem.ItemType.BUTTON_2, EffectAdjustItem.ItemType.BUTTON_4 -> item.value.toInt()
                else -> item.value
            }
            // The name comes from the matching slider's display_names entry for "all" in the first
            // sticker item's config. It falls back to the analytics title and then to the item
            // title.
            val displayName = kuruSceneTrim.source.stickerItems?.first()?.owner?.sliderConfigs?.sliders?.find { it.key == item.key }?.display_names?.get("all") ?: item.getAnalyticsTitleString() ?: item.title
            sb.append(displayName)
                .append("(")
                .append(value)
                .append(")")
        }

        return "value(" + sb.append(")")
    }

    /**
     * Each map is written back to its store only when it held this sticker, so a sticker with
     * nothing stored causes no write.
     */
    fun clearSavedValues(stickerId: Long) {
        if (specialFilterIntensities.containsKey(stickerId)) {
            specialFilterIntensities.remove(stickerId)
            filterPerfs.setFilterPowers(specialFilterIntensities)
        }

        if (stickerSliderValues.containsKey(stickerId)) {
            stickerSliderValues.remove(stickerId)
            effectPerfs.saveStrengths(stickerSliderValues)
        }
    }
}
