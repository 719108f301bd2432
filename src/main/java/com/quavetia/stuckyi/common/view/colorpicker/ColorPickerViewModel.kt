/*
 * Enforces the rules for the stored color lists and carries events between color screens.
 * addColorCallable reads the type's list on the io scheduler and returns MAXIMUM_COUNT_EXCEEDED at
 * 30 entries, or ALREADY_EXISTS when the color is stored or is a built-in constant; otherwise it
 * inserts the color and returns SUCCESS. addColorIfNotFull and showColorPicker only compare the
 * count and then publish on a subject for subscribers to act on. The PublishSubjects hold no
 * state: a value reaches only observers that are subscribed when it is emitted.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import io.reactivex.Single
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ColorPickerViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var colorRepository: ColorPickerRepository

    /**
     * Receives pairs from addColorIfNotFull, which inserts nothing itself, so the insert depends
     * on a subscriber.
     */
    val addColorSubject = PublishSubject.create<Pair<ColorPickerType, Int>>()
    val colorSelectedSubject = PublishSubject.create<Int>()
    val colorAlreadyExistsSubject = PublishSubject.create<Int>()
    val pickerImageClickSubject = PublishSubject.create<Unit>()
    val previewBitmapSubject = PublishSubject.create<Bitmap>()
    val colorSetSubject = PublishSubject.create<Int>()

    fun getBackgroundColors(): Flowable<List<ColorInfo>> = colorRepository.observeColors(ColorPickerType.BACKGROUND)
    fun getTextColors(): Flowable<List<ColorInfo>> = colorRepository.observeColors(ColorPickerType.TEXT)

    fun isTextColorsReady() = colorRepository.isBackColorDeleteTooltipSeen()
    fun isBackgroundColorsReady() = colorRepository.isTextColorDeleteTooltipSeen()

    fun addColorCallable(
        color: Int,
        pickerType: ColorPickerType
    ): Single<ColorAddResult> {
        return Single.fromCallable {
            insertColorIfAllowed(pickerType, color)
        }
            .subscribeOn(Schedulers.io())
            .map { it }
    }

    /**
     * The checks run in this order, so a full list reports MAXIMUM_COUNT_EXCEEDED even for a
     * duplicate, e.g. 30 stored colors always give that result; SUCCESS is returned once
     * insertColorAsync returns.
     */
    private fun insertColorIfAllowed(pickerType: ColorPickerType, color: Int): ColorAddResult {
        val existingColors = colorRepository.getColorList(pickerType)

        return when {
            existingColors.size >= MAXIMUM_COLOR_COUNT -> ColorAddResult.MAXIMUM_COUNT_EXCEEDED
            existingColors.containsColor(color, pickerType) -> ColorAddResult.ALREADY_EXISTS
            else -> {
                colorRepository.insertColorAsync(color, pickerType)
                ColorAddResult.SUCCESS
            }
        }
    }

    private fun List<ColorInfo>.containsColor(color: Int, pickerType: ColorPickerType): Boolean {
        // Compares the whole ARGB Int, so colors that differ only in alpha count as different.
        if (any { it.color == color }) {
            return true
        }

        // A color equal to a built-in constant counts as existing even if it was never stored.
        val constantColorList = if (pickerType == ColorPickerType.TEXT) {
            ColorConstant.TEXT_COLOR_LIST
        } else {
            ColorConstant.BACKGROUND_COLOR_LIST
        }

        return constantColorList.any { it == color }
    }

    fun addColorIfNotFull(
        color: Int,
        pickerType: ColorPickerType,
    ): Single<Boolean> {
        return Single.fromCallable {
            checkAndAddColor(pickerType, color)
        }
            .subscribeOn(Schedulers.io())
            .map { it }
    }

    /**
     * Only counts rows with countColors and makes no duplicate check, unlike insertColorIfAllowed.
     */
    private fun checkAndAddColor(pickerType: ColorPickerType, color: Int): Boolean {
        val colorCount = colorRepository.countColors(pickerType)
        if (colorCount >= MAXIMUM_COLOR_COUNT) {
            return false
        }

        addColorSubject.onNext(pickerType to color)
        return true
    }

    /** Colour pickers to open: the screen of the type shows its picker at the colour. */
    val showColorPickerEvent = PublishSubject.create<Pair<ColorPickerType, Int>>()

    /**
     * Has the screen of [pickerType] open its colour picker at [color], unless the type's colour
     * list is full: then nothing opens and the result is false.
     */
    fun showColorPicker(color: Int, pickerType: ColorPickerType): Single<Boolean> =
        Single.fromCallable { colorRepository.countColors(pickerType) < MAXIMUM_COLOR_COUNT }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { if (it) showColorPickerEvent.onNext(pickerType to color) }

    /**
     * Deletes by the ColorInfo id, not by color value.
     */
    fun removeColor(colorInfoId: Long) {
        colorRepository.deleteColorAsync(colorInfoId)
    }

    fun resetColors() {
        colorRepository.markBackColorDeleteTooltipSeen()
    }

    fun clearCustomColors() {
        colorRepository.markTextColorDeleteTooltipSeen()
    }

    enum class ColorAddResult {
        SUCCESS,
        ALREADY_EXISTS,
        MAXIMUM_COUNT_EXCEEDED
    }

    companion object {
        /**
         * Both add paths allow an add while a type holds fewer than 30 colors, so these paths cap
         * a list at 30.
         */
        private const val MAXIMUM_COLOR_COUNT = 30
    }
}
